/*
 * Serializable data holder for one APK file entry, with a getter and setter for each of its eleven
 * fields and no logic of its own. The list adapter reads fileName to build the local file name,
 * url as the download address and task key, and length as the displayed size.
 */
package com.ixradex.market.code.market.bean;

import java.io.Serializable;

public class ApkFile implements Serializable {
    private String createdAt;
    private String fileName;
    private String deletedAt;
    private String prefix;
    private String mime;
    /**
     * A long, so sizes beyond the int range still fit before they are formatted for display.
     */
    private long length;
    private String id;
    private String type;
    /**
     * Its hashCode serves as both the download task id and the database key in the list adapter.
     */
    private String url;
    private String updatedAt;
    private String path;

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setDeletedAt(String deletedAt) {
        this.deletedAt = deletedAt;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getPrefix() {
        return prefix;
    }

    public String getMime() {
        return mime;
    }

    public long getLength() {
        return length;
    }

    public String getId() {
        return id;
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

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
