/*
 * Holds one news item's fields with plain getters and setters, and no checks or conversions.
 * Timestamps stay as strings and the collected flag stays an int. It also carries per-item view
 * state: whether the detail text is collapsed. NewsListAdapter reads level, voteType and that flag
 * to decide how the row looks and what a vote tap sends.
 */
package com.ixradex.market.code.news.bean;

import com.ixradex.market.other.custom.suspension.ISuspensionInterface;

/**
 * The suspension interface is satisfied by getSuspensionTag and isShowSuspension further down.
 */
public class News implements ISuspensionInterface {
    /**
     * Shown as the row's star rating; the adapter draws level 5 in red.
     */
    private int     level;
    private String  classifyId;
    private int     collectCount;
    private String  title;
    private int     commentCount;
    private int     shareCount;
    private String  createdAt;
    private int     publisherId;
    private String  deletedAt;
    private String  id;
    private String  detail;
    /**
     * An int rather than a boolean; nothing here limits it to 0 or 1.
     */
    private int     isCollected;
    private String  updatedAt;
    private String  suspensionTag;
    /**
     * Shown as the row's time. It is set on its own and not derived from createdAt.
     */
    private String  hourMinTime;
    private int     bullishCount;
    private int     bearishCount;
    /**
     * The adapter reads this as -1 for no vote, 0 for bearish and 1 for bullish. The int default
     * is 0, so an item that never had it set shows as a bearish vote.
     */
    private int     voteType;
    /**
     * Starts as true, so detail text is collapsed until the user taps it. The adapter flips it on
     * each tap.
     */
    private boolean isContextCollapsed = true;

    public boolean isContextCollapsed() {
        return isContextCollapsed;
    }

    public void setContextCollapsed(boolean contextCollapsed) {
        isContextCollapsed = contextCollapsed;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setClassifyId(String classifyId) {
        this.classifyId = classifyId;
    }

    public void setCollectCount(int collectCount) {
        this.collectCount = collectCount;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setPublisherId(int publisherId) {
        this.publisherId = publisherId;
    }

    public void setDeletedAt(String deletedAt) {
        this.deletedAt = deletedAt;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setIsCollected(int isCollected) {
        this.isCollected = isCollected;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public int getLevel() {
        return level;
    }

    public String getClassifyId() {
        return classifyId;
    }

    public int getCollectCount() {
        return collectCount;
    }

    public String getTitle() {
        return title;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getShareCount() {
        return shareCount;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getPublisherId() {
        return publisherId;
    }

    public String getDeletedAt() {
        return deletedAt;
    }

    public String getId() {
        return id;
    }

    public String getDetail() {
        return detail;
    }

    public int getIsCollected() {
        return isCollected;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    @Override
    public String getSuspensionTag() {
        return suspensionTag;
    }

    @Override
    public boolean isShowSuspension() {
        return true;
    }

    public void setSuspensionTag(String suspensionTag) {
        this.suspensionTag = suspensionTag;
    }

    public String getHourMinTime() {
        return hourMinTime;
    }

    public void setHourMinTime(String hourMinTime) {
        this.hourMinTime = hourMinTime;
    }

    public int getBullishCount() {
        return bullishCount;
    }

    public void setBullishCount(int bullishCount) {
        this.bullishCount = bullishCount;
    }

    public int getBearishCount() {
        return bearishCount;
    }

    public void setBearishCount(int bearishCount) {
        this.bearishCount = bearishCount;
    }

    public int getVoteType() {
        return voteType;
    }

    public void setVoteType(int voteType) {
        this.voteType = voteType;
    }
}
