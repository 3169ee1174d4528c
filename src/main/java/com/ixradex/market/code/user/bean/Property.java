/*
 * Immutable: every field is set once in the constructor and only read afterwards.
 */
package com.ixradex.market.code.user.bean;

/**
 * 我的资产中的一行：图标、名称、提示文字和数目（提示为空时显示数目）
 */
public class Property {

    /**
     * Local drawable resource id for the row icon, not a server address.
     */
    private int resId;
    private String name;
    private String tips;
    private int num;

    public Property(int resId, String name, String tips, int num) {
        this.resId = resId;
        this.name = name;
        this.tips = tips;
        this.num = num;
    }

    public int getResId() {
        return resId;
    }

    public String getName() {
        return name;
    }

    public String getTips() {
        return tips;
    }

    public int getNum() {
        return num;
    }
}
