/*
 * Author profile embedded in comments and other content: id, name, bio, avatar, verification flag,
 * badges and follow state.
 */
package com.ixradex.market.code.user.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 话题、评论、文件的发布者；作为 "createBy" 放进 Intent 打开他人主页，所以可序列化
 */
public class CreateBy implements Serializable {

    /**
     * Numeric user id, an int here unlike the string ids of comments and apps.
     */
    private int id;
    private String name;
    private String bio;
    /**
     * AvatarFile must stay Serializable for this object to go into an Intent.
     */
    private AvatarFile avatarFile;
    //1：官方认证
    private int verified;
    private List<String> badges;
    //当前用户是否关注了他，1：已关注，0：未关注
    private int isFollowing;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBio() {
        return bio;
    }

    public AvatarFile getAvatarFile() {
        return avatarFile;
    }

    public void setAvatarFile(AvatarFile avatarFile) {
        this.avatarFile = avatarFile;
    }

    public int getVerified() {
        return verified;
    }

    public void setVerified(int verified) {
        this.verified = verified;
    }

    public List<String> getBadges() {
        return badges;
    }

    public int getIsFollowing() {
        return isFollowing;
    }

    /**
     * Settable so a follow or unfollow can update the shown state in place.
     */
    public void setIsFollowing(int isFollowing) {
        this.isFollowing = isFollowing;
    }
}
