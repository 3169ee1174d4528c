/*
 * Request body with setters only; images are referenced by ids from an earlier upload, not by
 * local paths.
 */
package com.ixradex.market.code.topic.bean;

import java.util.List;

/**
 * 发布话题的请求体：内容和已上传图片的文件 id
 */
public class PublishJsonBody {

    private String content;
    private List<String> fileIds;

    public void setContent(String content) {
        this.content = content;
    }

    public void setFileIds(List<String> fileIds) {
        this.fileIds = fileIds;
    }
}
