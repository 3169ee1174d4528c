/*
 * Publishes a topic in up to two network steps: attached files are uploaded first, then the
 * content is posted with the ids the server returned for those files. publishTopic picks the path,
 * and with no files it posts straight away with an empty id list. Each step reports to the view
 * passed to the constructor. A failed or empty upload stops the chain before any content is
 * posted.
 */
package com.ixradex.market.code.topic.presenter;

import com.ixradex.market.code.topic.bean.FileUpload;
import com.ixradex.market.code.topic.bean.FileUploadListReturn;
import com.ixradex.market.code.topic.bean.PublishJsonBody;
import com.ixradex.market.code.topic.bean.Topic;
import com.ixradex.market.code.topic.contract.TopicPublishContract;
import com.ixradex.market.other.net.common.DefaultObserver;
import com.ixradex.market.other.net.common.RetrofitManager;
import com.ixradex.market.other.utils.MultipartBuilderUtils;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;

public class TopicPublishPresenter implements TopicPublishContract.Presenter {

    private TopicPublishContract.View mView;
    private RxAppCompatActivity mActivity;

    public TopicPublishPresenter(RxAppCompatActivity activity, TopicPublishContract.View view) {
        mActivity = activity;
        mView = view;
    }

    @Override
    public void publishTopic(String content, List<File> fileList) {
        // fileList must not be null, because size() is called on it directly.
        if (fileList.size() != 0) {
            uploadPublishFiles(content, fileList);
        } else {
            PublishJsonBody publishJsonBody = new PublishJsonBody();
            publishJsonBody.setContent(content);
            // With no attachments, an empty list rather than null is sent as the file ids.
            publishJsonBody.setFileIds(new ArrayList<String>());
            uploadPublishContent(publishJsonBody);
        }
    }

    @Override
    public void uploadPublishFiles(final String content, List<File> uploadFiles) {
        //构建多发送文件
        MultipartBody multipartBody = MultipartBuilderUtils.filesToMultipartBody("post-image", uploadFiles);
        // All files go into one multipart request, built by MultipartBuilderUtils under the name
        // post-image.
        RetrofitManager.getInstance().with(mActivity).setObservable(RetrofitManager.getHttpService()
                .uploadPublishFiles(multipartBody),false).
                subscribe(new DefaultObserver<FileUploadListReturn>() {
                    @Override
                    public void onSuccess(FileUploadListReturn fileUploadListReturn) {
                        // A reply with no list or an empty list counts as a failure and nothing is
                        // published, even though the request itself succeeded.
                        if (fileUploadListReturn == null || fileUploadListReturn.getList() == null ||
                                fileUploadListReturn.getList().size() == 0) {
                            mView.uploadFail(new Throwable("上传成功，返回数据为空"));
                            return;
                        }
                        // The view hears of upload success before publishing starts, so a later
                        // publish failure arrives after this callback.
                        mView.uploadSuccess(fileUploadListReturn);

                        //遍历得到图片列表
                        List<String> fileIds = new ArrayList<>();
                        // Ids keep the order of the server's list. For example, a reply listing
                        // files with ids a and b yields fileIds [a, b].
                        for (FileUpload fileUpload : fileUploadListReturn.getList()) {
                            fileIds.add(fileUpload.getId());
                        }

                        PublishJsonBody publishJsonBody = new PublishJsonBody();
                        publishJsonBody.setContent(content);
                        publishJsonBody.setFileIds(fileIds);
                        uploadPublishContent(publishJsonBody);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // After an upload error the content post is never sent.
                        super.onError(throwable);
                        mView.uploadFail(throwable);
                    }
                });
    }


    @Override
    public void uploadPublishContent(PublishJsonBody publishJsonBody) {
        RetrofitManager.getInstance().with(mActivity).
                setObservable(RetrofitManager.getHttpService().publishTopic(publishJsonBody), false).
                subscribe(new DefaultObserver<Topic>() {
                            @Override
                            public void onSuccess(Topic topic) {
                                // The Topic the server returns is handed to the view as is.
                                mView.publishSuccess(topic);
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                super.onError(throwable);
                                mView.publishFail(throwable);
                            }
                        }
                );
    }
}
