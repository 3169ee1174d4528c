/*
 * Contract for the publish screen: the view supplies content and files and receives the upload and
 * publish outcomes. The presenter either uploads the files first or sends the content directly.
 */
package com.ixradex.market.code.topic.contract;

import com.ixradex.market.code.topic.bean.FileUploadListReturn;
import com.ixradex.market.code.topic.bean.PublishJsonBody;
import com.ixradex.market.code.topic.bean.Topic;

import java.io.File;
import java.util.List;

public interface TopicPublishContract {

    interface View {

        List<File> getUploadFiles();

        String getContent();

        void uploadSuccess(FileUploadListReturn data);

        void uploadFail(Throwable throwable);

        void publishSuccess(Topic data);

        void publishFail(Throwable throwable);
    }

    interface Presenter {

        void publishTopic(String content,List<File> fileList);

        void uploadPublishFiles(String content,List<File> fileList);

        /**
         * Receives the content plus the ids of already uploaded files, which may be an empty list.
         */
        void uploadPublishContent(PublishJsonBody publishJsonBody);
    }
}
