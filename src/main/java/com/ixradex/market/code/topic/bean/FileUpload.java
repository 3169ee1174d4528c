/*
 * Plain data holder for one uploaded file's metadata, with a setter and getter per field and no
 * logic or validation. TopicPublishPresenter reads only getId from each entry and collects the ids
 * into the publish request. The other fields are carried but not read by the shown code.
 */
package com.ixradex.market.code.topic.bean;

import com.ixradex.market.code.user.bean.CreateBy;

/**
 * Describe:文件上传信息
 */
public class FileUpload{

    /**
     * Timestamps are kept as raw strings. Nothing here parses or checks their format.
     */
    private String createdAt;
    private String fileName;
    private String deletedAt;
    private CreateBy createBy;
    private String prefix;
    private String mime;
    /**
     * Held as an int, so values above Integer.MAX_VALUE cannot be represented.
     */
    private int length;
    /**
     * The identifier that the publish flow copies into the file id list sent with a new topic.
     */
    private String id;
    /**
     * Stored separately from createBy, and nothing in this class keeps the two consistent.
     */
    private int createByUserId;
    private String type;
    private String url;
    private String updatedAt;

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setDeletedAt(String deletedAt) {
        this.deletedAt = deletedAt;
    }

    public void setCreateBy(CreateBy createBy) {
        this.createBy = createBy;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCreateByUserId(int createByUserId) {
        this.createByUserId = createByUserId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getFileName() {
        return fileName;
    }

    public String getDeletedAt() {
        return deletedAt;
    }

    public CreateBy getCreateBy() {
        return createBy;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getMime() {
        return mime;
    }

    public int getLength() {
        return length;
    }

    public String getId() {
        return id;
    }

    public int getCreateByUserId() {
        return createByUserId;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }
}
