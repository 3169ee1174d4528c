/*
 * Wraps the default EventBus: subscribers register and unregister here, and each send method posts
 * an EventBusEvent with a fixed code and its payload. All events share one class, so subscribers
 * tell them apart only by getCode().
 */
package com.ixradex.market.other.utils.eventbus;

import org.greenrobot.eventbus.EventBus;

/**
 * EventBus 工具类：注册、注销与发送各类事件。
 */
public class EventBusUtils {

    /**
     * 刷新用户信息（从本地读取），无数据
     */
    public static final int CODE_REFRESH_USER_INFO = 4369;
    /**
     * 删除话题，data 为话题 id（String）
     */
    public static final int CODE_DELETE_TOPIC = 8192;
    /**
     * 收藏话题，data 为话题 id（String）
     */
    public static final int CODE_COLLECT_TOPIC = 8193;
    /**
     * 取消收藏话题，data 为话题 id（String）
     */
    public static final int CODE_CANCEL_COLLECT_TOPIC = 8194;
    /**
     * 更新当前用户话题的认证状态，data 为认证状态（Integer）
     */
    public static final int CODE_REFRESH_TOPIC_VERIFY = 12288;

    /**
     * 注册；已注册时不重复注册（onStart 可能多次调用）
     */
    public static void register(Object subscriber) {
        // The isRegistered check avoids the exception EventBus throws when the same object
        // registers twice.
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        // Guarded the same way, so unregistering an object that never registered does nothing.
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    private static void sendEvent(EventBusEvent event) {
        // Subscribers using the default POSTING mode run on the caller's thread before post
        // returns.
        EventBus.getDefault().post(event);
    }

    public static void sendRefreshUserInfoFromLocal() {
        sendEvent(new EventBusEvent(CODE_REFRESH_USER_INFO));
    }

    public static void sendDeleteMyTopic(String topicId) {
        sendEvent(new EventBusEvent(CODE_DELETE_TOPIC, topicId));
    }

    public static void sendCollectMyTopic(String topicId) {
        sendEvent(new EventBusEvent(CODE_COLLECT_TOPIC, topicId));
    }

    public static void sendCancelCollectMyTopic(String topicId) {
        sendEvent(new EventBusEvent(CODE_CANCEL_COLLECT_TOPIC, topicId));
    }

    public static void sendRefreshTopicListVerify(int verified) {
        // The int is autoboxed to Integer, the data type listed for CODE_REFRESH_TOPIC_VERIFY.
        sendEvent(new EventBusEvent(CODE_REFRESH_TOPIC_VERIFY, verified));
    }
}
