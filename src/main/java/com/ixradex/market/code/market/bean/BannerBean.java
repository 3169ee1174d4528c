/*
 * Data holder for one banner entry, with a getter and setter for each field and no logic. The
 * constructor sets only defaultRes, so every other field, including the nested image file, stays
 * null or 0 until its setter is called.
 */
package com.ixradex.market.code.market.bean;

public class BannerBean {

    /**
     * The only value the constructor takes, and it is kept apart from the other fields.
     */
    private int defaultRes;

    public BannerBean(int defaultRes) {
        this.defaultRes = defaultRes;
    }

    public int getDefaultRes() {
        return defaultRes;
    }

    public void setDefaultRes(int defaultRes) {
        this.defaultRes = defaultRes;
    }

    private String createdAt;
    private String activeAt;
    private String deletedAt;
    /**
     * Nested file details for the banner image, null until setImageFile is called.
     */
    private ImageFileEntity imageFile;
    /**
     * An int position value that defaults to 0 when it is never set.
     */
    private int index;
    private String id;
    private String imageFileId;
    private String url;
    private String updatedAt;

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setActiveAt(String activeAt) {
        this.activeAt = activeAt;
    }

    public void setDeletedAt(String deletedAt) {
        this.deletedAt = deletedAt;
    }

    public void setImageFile(ImageFileEntity imageFile) {
        this.imageFile = imageFile;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImageFileId(String imageFileId) {
        this.imageFileId = imageFileId;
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

    public String getActiveAt() {
        return activeAt;
    }

    public String getDeletedAt() {
        return deletedAt;
    }

    public ImageFileEntity getImageFile() {
        return imageFile;
    }

    public int getIndex() {
        return index;
    }

    public String getId() {
        return id;
    }

    public String getImageFileId() {
        return imageFileId;
    }

    public String getUrl() {
        return url;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    /**
     * A non-static inner class, so each instance holds a reference to an enclosing BannerBean and
     * can only be created through one.
     */
    public class ImageFileEntity {

        private String createdAt;
        private String fileName;
        private String deletedAt;
        private String prefix;
        private String mime;
        /**
         * An int, unlike the long in ApkFile, so it holds values up to 2147483647 at most.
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
