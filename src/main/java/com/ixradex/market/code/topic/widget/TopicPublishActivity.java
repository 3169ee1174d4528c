/*
 * Screen for writing a topic, with optional images, and posting it. Images picked in
 * PictureSelector come back in onActivityResult, replace mSelectList and fill a four-column grid.
 * Publish checks that the text is not empty, shows a progress dialog the user can't cancel, and
 * hands the text and the files from getUploadFiles to the presenter. On success it sets the
 * SpUtils refresh flag, returns the new Topic to the caller and closes; each failure dismisses the
 * dialog and shows a toast. Leaving by the title-bar back button or the back key always asks for
 * confirmation first.
 */
package com.ixradex.market.code.topic.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.ixradex.market.R;
import com.ixradex.market.base.BaseActivity;
import com.ixradex.market.base.MyRequestCode;
import com.ixradex.market.code.topic.adapter.GridSelectImageAdapter;
import com.ixradex.market.code.topic.bean.FileUploadListReturn;
import com.ixradex.market.code.topic.bean.Topic;
import com.ixradex.market.code.topic.contract.TopicPublishContract;
import com.ixradex.market.code.topic.presenter.TopicPublishPresenter;
import com.ixradex.market.other.utils.SpUtils;
import com.velviro.idea.dialog.LoadingDialogUtils;
import com.velviro.idea.utils.ToastUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TopicPublishActivity extends BaseActivity implements TopicPublishContract.View {

    private RecyclerView mRvSelectedPics;
    private EditText mEdtContent;
    private Button mBtnPublish;

    private GridSelectImageAdapter mAdapter;
    /**
     * The current image selection. Each pick replaces it with a new list, and getUploadFiles reads
     * it when publishing.
     */
    private List<LocalMedia> mSelectList = new ArrayList<>();
    /**
     * The presenter gets this activity both as its view and as its context.
     */
    private TopicPublishPresenter mPresenter = new TopicPublishPresenter(this, this);
    /**
     * The dialog is created on the first publish tap. The publish and upload callbacks dismiss it,
     * so they rely on that tap having come first.
     */
    private LoadingDialogUtils mDialogUtils = null;

    @Override
    protected int setLayoutResId() {
        return R.layout.activity_publish_burst;
    }

    @Override
    protected void afterContentBeforeInit(Bundle savedInstanceState) {
        setTitle(getString(R.string.text_topic) + "发布");
        setBackClickListener(v -> showBackTips());
    }

    @Override
    protected void findViewById() {
        mRvSelectedPics = $(R.id.publish_burst_select_pics);
        mEdtContent = $(R.id.publish_burst_content);
        mBtnPublish = $(R.id.publish_burst_button);
    }

    @Override
    protected void setListener() {
        mBtnPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty checks only length, so text made only of spaces still passes.
                // Images without text are refused.
                if (TextUtils.isEmpty(getContent())) {
                    ToastUtils.showToast("发布的内容不能为空");
                } else {
                    if (mDialogUtils == null) {
                        mDialogUtils = new LoadingDialogUtils();
                        mDialogUtils.setCancelable(false);
                        mDialogUtils.setCanceledOnTouchOutside(false);
                    }
                    mDialogUtils.showProgress(TopicPublishActivity.this);
                    // The file list is built from mSelectList at the moment of the tap.
                    mPresenter.publishTopic(getContent(), getUploadFiles());
                }
            }
        });
    }

    @Override
    protected void initView() {
        initRecyclerView();
    }

    private void initRecyclerView() {
        // Four columns, matching imageSpanCount(4) in the picker.
        mRvSelectedPics.setLayoutManager(new GridLayoutManager(this, 4));
        mAdapter = new GridSelectImageAdapter(this, onAddPicClickListener);
        mRvSelectedPics.setAdapter(mAdapter);
    }

    private GridSelectImageAdapter.onAddPicClickListener onAddPicClickListener = new GridSelectImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {
            // Passing mSelectList preselects the earlier choices, so reopening edits the set
            // instead of adding to it. The request code must match onActivityResult.
            PictureSelector.create(TopicPublishActivity.this)
                    .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                    .maxSelectNum(GridSelectImageAdapter.mSelectMax)// 最大图片选择数量
                    .minSelectNum(0)// 最小选择数量
                    .imageSpanCount(4)// 每行显示个数
                    .selectionMode(2)// 多选
                    .previewImage(true)// 是否可预览图片
                    .isCamera(true)// 是否显示拍照按钮
                    .isZoomAnim(true)// 图片列表点击 缩放效果
                    .compress(true)// 是否压缩
                    .synOrAsy(true)//同步true或异步false 压缩
                    .glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                    .hideBottomControls(false)// 是否显示uCrop工具栏
                    .selectionMedia(mSelectList)// 传入已选图片
                    .minimumCompressSize(200)// 小于200kb的图片不压缩
                    .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick (any result code other than RESULT_OK) leaves the previous selection
        // untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST://图片选择结果回调
                    // The picker returns the whole selection, so the list is replaced, not
                    // appended to. The grid holds this same list, so its removals count too.
                    mSelectList = PictureSelector.obtainMultipleResult(data);
                    mAdapter.setNewData(mSelectList);
                    break;
            }
        }
    }

    private void showBackTips() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The soft keyboard is hidden before the confirmation dialog opens.
        imm.hideSoftInputFromWindow(mEdtContent.getWindowToken(), 0);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("退出此次编辑?");
        builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed; the activity closes only through the dialog's "退出" button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showBackTips();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void publishSuccess(Topic data) {
        mDialogUtils.dismissProgress();
        //标记需要刷新
        SpUtils.setNeedToRefresh(true);
        //返回发布的话题
        setResult(MyRequestCode.PUBLISH_TOPIC, new Intent().putExtra("topic", data));
        finish();
    }

    @Override
    public void uploadSuccess(FileUploadListReturn data) {//上传图片
    }

    @Override
    public void publishFail(Throwable error) {
        mDialogUtils.dismissProgress();
        ToastUtils.showToast("发布失败");
    }

    @Override
    public void uploadFail(Throwable error) {//上传图片失败
        mDialogUtils.dismissProgress();
        ToastUtils.showToast("上传失败");
    }

    @Override
    public String getContent() {
        return mEdtContent.getText().toString();
    }

    @Override
    public List<File> getUploadFiles() {//返回上传图片的文件list
        // One File per selected image, in selection order, using the compressed path when there is
        // one. Example: if only the first of two images was compressed, the list holds its
        // compress path, then the second image's original path. An empty selection gives an empty
        // list.
        List<File> fileList = new ArrayList<>();
        for (LocalMedia localMedia : mSelectList) {
            String path;
            if (localMedia.isCompressed()) {
                path = localMedia.getCompressPath();
            } else {
                path = localMedia.getPath();
            }
            fileList.add(new File(path));
        }
        return fileList;
    }
}
