/*
 * Wraps the app category list of one reply.
 */
package com.ixradex.market.code.market.bean;

import java.util.List;

/**
 * 应用分类列表
 */
public class ClassifyList {

    private List<Classify> list;

    public List<Classify> getList() {
        return list;
    }
}
