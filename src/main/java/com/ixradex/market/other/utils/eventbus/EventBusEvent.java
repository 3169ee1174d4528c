/*
 * Immutable event with an int code and an optional payload; the one-argument constructor leaves
 * data null, which is what subscribers get for codes without data.
 */
package com.ixradex.market.other.utils.eventbus;

/**
 * EventBus 事件：code 区分事件类型（见 EventBusUtils），data 为附带的数据。
 */
public class EventBusEvent {

    private int code;
    private Object data;

    public EventBusEvent(int code) {
        this.code = code;
    }

    public EventBusEvent(int code, Object data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }
}
