/*
 * Data holder for one topic in a list. It combines server fields (author, content, counts,
 * attached files, timestamps) with client-only flags for collect state and for whether the content
 * is shown collapsed. Instances are Serializable. The nested PostFilesEntity describes each
 * attached file with the same fields as FileUpload, minus the creator fields. Every accessor is a
 * plain field read or write with no validation or derived value.
 */
package com.ixradex.market.code.topic.bean;

import com.ixradex.market.code.user.bean.CreateBy;

import java.io.Serializable;
import java.util.List;

/**
 * Describe:话题实体
 */
public class Topic implements Serializable {

    /**
     * All timestamps, activeAt included, are stored as raw strings and never parsed here.
     */
    private String createdAt;
    private String activeAt;
    private String deletedAt;
    private CreateBy createBy;
    /**
     * Counts are plain ints with no range check, so the setters accept any value, negative
     * included.
     */
    private int collectCount;
    /**
     * setPostFiles stores the given list reference as is, so later changes to that list show
     * through getPostFiles. The field stays null until a list is set.
     */
    private List<PostFilesEntity> postFiles;
    private String id;
    private int createByUserId;
    private String content;
    private String updatedAt;
    private int commentCount;
    //本地收藏情况
    private int localCollected;
    //是否正在收藏
    private boolean isCollecting;
    //收藏情况
    private int isCollected;
    //话题内容是否折叠
    private boolean isContextCollapsed = true;

    public int getLocalCollected() {
        return localCollected;
    }

    public void setLocalCollected(int localCollected) {
        this.localCollected = localCollected;
    }

    /**
     * This getter keeps the field's is-prefix while its setter drops it (setCollecting). The int
     * field isCollected uses getIsCollected and setIsCollected instead.
     */
    public boolean isCollecting() {
        return isCollecting;
    }

    public void setCollecting(boolean collecting) {
        isCollecting = collecting;
    }

    /**
     * Defaults to true from the field initializer, so a new Topic reports collapsed until
     * setContextCollapsed(false) is called.
     */
    public boolean isContextCollapsed() {
        return isContextCollapsed;
    }

    public void setContextCollapsed(boolean contextCollapsed) {
        isContextCollapsed = contextCollapsed;
    }

    /**
     * Returns an int rather than a boolean, and this class puts no limit on which values it holds.
     */
    public int getIsCollected() {
        return isCollected;
    }

    public void setIsCollected(int isCollected) {
        this.isCollected = isCollected;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setActiveAt(String activeAt) {
        this.activeAt = activeAt;
    }

    public void setDeletedAt(String deletedAt) {
        this.deletedAt = deletedAt;
    }

    public void setCreateBy(CreateBy createBy) {
        this.createBy = createBy;
    }

    public void setCollectCount(int collectCount) {
        this.collectCount = collectCount;
    }

    public void setPostFiles(List<PostFilesEntity> postFiles) {
        this.postFiles = postFiles;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCreateByUserId(int createByUserId) {
        this.createByUserId = createByUserId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getActiveAt() {
        return activeAt;
    }

    public String getDeletedAt() {
        return deletedAt;
    }

    public CreateBy getCreateBy() {
        return createBy;
    }

    public int getCollectCount() {
        return collectCount;
    }

    public List<PostFilesEntity> getPostFiles() {
        return postFiles;
    }

    public String getId() {
        return id;
    }

    public int getCreateByUserId() {
        return createByUserId;
    }

    public String getContent() {
        return content;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public int getCommentCount() {
        return commentCount;
    }

    /**
     * As a non-static inner class, each instance is tied to an enclosing Topic and can only be
     * constructed through one. It holds the same file metadata as FileUpload without createBy or
     * createByUserId.
     */
    public class PostFilesEntity implements Serializable {

        private String createdAt;
        private String fileName;
        private String deletedAt;
        private String prefix;
        private String mime;
        /**
         * Same int length as in FileUpload, with no check on its value.
         */
        private int length;
        private String id;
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

        public int getLength() {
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
    }
}
