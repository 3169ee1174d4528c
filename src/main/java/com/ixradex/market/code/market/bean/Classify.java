/*
 * One app category, an id paired with its display name.
 */
package com.ixradex.market.code.market.bean;

/**
 * 应用分类
 */
public class Classify {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
