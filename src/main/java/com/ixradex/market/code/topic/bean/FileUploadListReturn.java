/*
 * Upload reply; entry i belongs to the i-th file sent.
 */
package com.ixradex.market.code.topic.bean;

import java.util.List;

/**
 * 上传文件的结果，顺序与上传的文件相同
 */
public class FileUploadListReturn {

    private List<FileUpload> list;

    public List<FileUpload> getList() {
        return list;
    }
}
