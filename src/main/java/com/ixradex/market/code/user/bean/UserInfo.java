/*
 * Full user profile: identity and contact fields, the session token, verification, badges, points,
 * the three counters and follow state.
 */
package com.ixradex.market.code.user.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 用户信息；登录、注册的结果带着 token。保存在本地并放进 Intent，所以可序列化
 */
public class UserInfo implements Serializable {

    private int id;
    private String name;
    private String phone;
    private String email;
    private String bio;
    private String token;
    private AvatarFile avatarFile;
    //1：官方认证（项目方）
    private int verified;
    private List<String> badges;
    /**
     * Point is a nested Serializable class, so the whole UserInfo can still be serialized with it
     * inside.
     */
    private Point point;
    //话题数、粉丝数、关注数
    private int postsCount;
    private int followersCount;
    private int friendsCount;
    //当前用户是否关注了他，1：已关注，0：未关注
    private int isFollowing;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getBio() {
        return bio;
    }

    public String getToken() {
        return token;
    }

    public AvatarFile getAvatarFile() {
        return avatarFile;
    }

    public int getVerified() {
        return verified;
    }

    public List<String> getBadges() {
        return badges;
    }

    public Point getPoint() {
        return point;
    }

    public int getPostsCount() {
        return postsCount;
    }

    public int getFollowersCount() {
        return followersCount;
    }

    /**
     * Settable, unlike postsCount and friendsCount, so a follow or unfollow can be reflected
     * locally, e.g. 10 becomes 11 after a follow.
     */
    public void setFollowersCount(int followersCount) {
        this.followersCount = followersCount;
    }

    public int getFriendsCount() {
        return friendsCount;
    }

    public int getIsFollowing() {
        return isFollowing;
    }

    /**
     * Settable alongside followersCount, so a follow toggle can be shown without fetching the
     * profile again.
     */
    public void setIsFollowing(int isFollowing) {
        this.isFollowing = isFollowing;
    }

    /**
     * 积分
     */
    public static class Point implements Serializable {

        private int point;

        public int getPoint() {
            return point;
        }
    }
}
