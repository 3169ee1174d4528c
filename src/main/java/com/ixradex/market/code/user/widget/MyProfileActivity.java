/*
 * Lets the signed-in user change avatar, nickname and bio. The fields start from the UserInfo
 * cached in UserManager, and tapping the avatar opens a single-image picker whose result
 * onActivityResult stores in mSelectList and previews. Save acts only if an image was picked or
 * the name or bio differ from the cache. It shows a progress dialog and then either uploads the
 * image first and passes the returned file id to updateUserInfo, or calls updateUserInfo at once
 * with an empty id. A successful update writes the returned UserInfo back to UserManager and
 * closes the screen. Both the toolbar back button and the hardware back key ask for confirmation
 * before leaving.
 */
package com.ixradex.market.code.user.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.ixradex.market.R;
import com.ixradex.market.base.BaseActivity;
import com.ixradex.market.code.topic.bean.FileUploadListReturn;
import com.ixradex.market.code.user.bean.UserInfo;
import com.ixradex.market.other.net.common.DefaultObserver;
import com.ixradex.market.other.net.common.RetrofitManager;
import com.ixradex.market.other.utils.MultipartBuilderUtils;
import com.ixradex.market.other.utils.glide.GlideUtils;
import com.ixradex.market.other.utils.user.UserManager;
import com.velviro.idea.dialog.LoadingDialogUtils;
import com.velviro.idea.utils.ToastUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

/**
 * 个人信息界面
 */
public class MyProfileActivity extends BaseActivity {
    private ImageView mImgFace;                                         //头像（点击跳转至相册）
    private EditText mEdtUsername;                                      //昵称
    private EditText mEdtIntroduction;                                  //个人简介
    private Button mBtnSave;                                            //保存按钮
    /**
     * Replaced as a whole by each picker result. A non-empty list means a new avatar is waiting to
     * be uploaded, and save uses this to decide whether to upload first.
     */
    private List<LocalMedia> mSelectList = new ArrayList<>();
    /**
     * Created on the first save that finds changes. The network callbacks dismiss it, and they
     * only run after such a save has created it.
     */
    private LoadingDialogUtils mDialogUtils;

    @Override
    protected int setLayoutResId() {
        return R.layout.activity_my_profile;
    }

    @Override
    protected void findViewById() {
        mImgFace = $(R.id.my_profile_selectFace);
        mEdtUsername = $(R.id.my_profile_username);
        mEdtIntroduction = $(R.id.my_profile_introduction);
        mBtnSave = $(R.id.my_profile_save_button);
    }

    @Override
    protected void afterContentBeforeInit(Bundle savedInstanceState) {
        setTitle("个人信息");
        // The toolbar back button goes through the same confirmation dialog as the hardware back
        // key.
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBackTips();
            }
        });
    }

    @Override
    protected void setListener() {
        mImgFace.setOnClickListener(v -> showPictureSelector());
        mBtnSave.setOnClickListener(v -> {
            // Compares the edited text with the cached values. For example, if no image was picked
            // and the name and bio text equal the cached ones, the click does nothing and no
            // dialog appears.
            if (mSelectList.size() != 0
                    || !getUsername().equals(UserManager.getInstance().getUserInfo().getName())
                    || !getIntroduction().equals(UserManager.getInstance().getUserInfo().getBio())) {

                if (mDialogUtils == null) {
                    mDialogUtils = new LoadingDialogUtils();
                }
                mDialogUtils.showProgress(this);

                // An empty id tells updateUserInfo to leave the avatar out of the request.
                if (mSelectList.size() == 0) {
                    updateUserInfo("");
                } else {
                    // The upload callback then calls updateUserInfo with the new file id, so name
                    // and bio are saved in the same second request.
                    uploadFaceImageFiles(getUploadFiles());
                }
            }

        });
    }

    @Override
    protected void initData() {
        refreshUserInfo(UserManager.getInstance().getUserInfo());
    }

    /**
     * A field is only overwritten when the cached value is non-empty, so missing values keep
     * whatever the layout shows. A null userInfo leaves the screen untouched.
     */
    private void refreshUserInfo(UserInfo userInfo) {
        if (userInfo != null) {
            if (userInfo.getAvatarFile() != null && !TextUtils.isEmpty(userInfo.getAvatarFile().getUrl())) {
                GlideUtils.loadCircleImage(this, userInfo.getAvatarFile().getUrl(), mImgFace);
            }

            if (!TextUtils.isEmpty(userInfo.getName())) {
                mEdtUsername.setText(userInfo.getName());
            }

            if (!TextUtils.isEmpty(userInfo.getBio())) {
                mEdtIntroduction.setText(userInfo.getBio());
            }
        }
    }

    /**
     * 打开图片选择器
     */
    private void showPictureSelector() {
        //图片选择
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)                        //int 图片最大选择数量
                .minSelectNum(0)                        //设置0不限制最小选择数
                .imageSpanCount(4)
                .selectionMode(PictureConfig.SINGLE)    //单选模式
                .previewImage(true)                     //是否可预览图片
                .isCamera(true)                         //是否显示调起摄像头按钮
                .isZoomAnim(true)                       //是否开启缩放动画
                .compress(true)                         //是否压缩
                .synOrAsy(true)                         //设置同步/异步执行压缩
                .glideOverride(160, 160)
                .hideBottomControls(false)              //是否隐藏uCrop工具栏
                .minimumCompressSize(200)               //小于200kb的图片不压缩
                .forResult(PictureConfig.CHOOSE_REQUEST);    //结果回调onActivityResult code
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker is ignored, so the earlier selection and preview stay as they were.
        if (resultCode == RESULT_OK) {
            // 图片选择结果回调
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    // This replaces any earlier selection instead of adding to it.
                    mSelectList = PictureSelector.obtainMultipleResult(data);
                    String path = null;
                    // The compressed file is preferred when the picker made one. The loop keeps
                    // the last item's path, which is the only one in single-select mode.
                    for (LocalMedia media : mSelectList) {
                        if (media.isCompressed()) {
                            path = media.getCompressPath();
                        } else {
                            path = media.getPath();
                        }
                    }
                    GlideUtils.loadCircleImage(this, path, mImgFace);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Uses the same compressed-or-original choice as the preview in onActivityResult, so the
     * uploaded file is the one the user saw.
     */
    public List<File> getUploadFiles() {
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

    private String getUsername() {
        return mEdtUsername.getText().toString();
    }

    private String getIntroduction() {
        return mEdtIntroduction.getText().toString();
    }


    /**
     * 弹出返回提示框
     */
    private void showBackTips() {
        //隐藏软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard before the dialog opens, so it does not stay over the confirmation.
        imm.hideSoftInputFromWindow(mEdtUsername.getWindowToken(), 0);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("退出此次编辑?");

        builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Leaving discards every unsaved edit, including a picked image.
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

    /**
     * 物理返回键的点击事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so that only the dialog can close the screen; other keys keep
        // their default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showBackTips();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 上传多文件
     */
    public void uploadFaceImageFiles(List<File> files) {
        //将文件转换为RequestBody
        MultipartBody requestBody = MultipartBuilderUtils.filesToMultipartBody("user-avatar", files);
        //发送请求
        RetrofitManager.getInstance()
                .with(this)
                .setObservable(RetrofitManager.getHttpService().uploadPublishFiles(requestBody), false)
                .subscribe(new DefaultObserver<FileUploadListReturn>() {
                    @Override
                    public void onSuccess(FileUploadListReturn data) {
                        // Only the id of the first returned file is used as the avatar.
                        if (data != null && data.getList() != null && data.getList().size() != 0) {
                            String avatarFileId = data.getList().get(0).getId();
                            updateUserInfo(avatarFileId);
                        } else {
                            // In this case the upload succeeded but no id came back, so the name
                            // and bio are not submitted either. The dialog closes and the screen
                            // stays open.
                            ToastUtils.showToast("上传成功，返回数据为空");
                            mDialogUtils.dismissProgress();  //关闭等待网络数据框
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The screen stays open with its edits intact, so the user can press save
                        // again.
                        super.onError(e);
                        ToastUtils.showToast("上传失败!");
                        mDialogUtils.dismissProgress();  //关闭等待网络数据框
                    }
                });
    }

    /**
     * Builds the request only from non-empty values. For example, name "A", bio "" and id "" give
     * the map {name=A}, so a cleared field is never sent as a change.
     */
    private void updateUserInfo(String avatarFileId) {
        Map<String, Object> map = new HashMap<>();
        if (!TextUtils.isEmpty(getUsername())) {
            map.put("name", getUsername());
        }
        if (!TextUtils.isEmpty(getIntroduction())) {
            map.put("bio", getIntroduction());
        }
        if (!TextUtils.isEmpty(avatarFileId)) {
            map.put("avatarFileId", avatarFileId);
        }

        // An empty map means nothing is worth sending, for example when both text fields were
        // cleared and no image was picked. Only the dialog is closed then.
        if (!map.isEmpty()) {
            //发送请求
            RetrofitManager.getInstance()
                    .with(this)
                    .setObservable(RetrofitManager.getHttpService().updateUserInfo(map), false)
                    .subscribe(new DefaultObserver<UserInfo>() {
                        @Override
                        public void onSuccess(UserInfo userInfo) {
                            ToastUtils.showToast("保存成功");
                            // Writing the cache back means later screens and the next comparison
                            // in save see the new values.
                            UserManager.getInstance().saveUserInfo(userInfo);
                            mDialogUtils.dismissProgress();  //关闭等待网络数据框
                            // The screen closes only on success. After an error it stays open so
                            // the user can retry.
                            finish();
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            ToastUtils.showToast("保存失败");
                            mDialogUtils.dismissProgress();  //关闭等待网络数据框
                        }
                    });
        } else {
            //没有可提交的内容，关闭等待框
            mDialogUtils.dismissProgress();
        }

    }


}
