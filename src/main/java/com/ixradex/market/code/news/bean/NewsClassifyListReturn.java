/*
 * Wraps the list of NewsClassify entries that NewsClassifyPresenter passes straight to its view.
 */
package com.ixradex.market.code.news.bean;

import java.util.List;

public class NewsClassifyListReturn {
    private List<NewsClassify> list;

    public List<NewsClassify> getList() {
        return list;
    }

    public void setList(List<NewsClassify> list) {
        this.list = list;
    }
}
