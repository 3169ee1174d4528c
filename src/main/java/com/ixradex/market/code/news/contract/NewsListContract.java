/*
 * Pairs the news list view and presenter. getNews fills BaseListView's refresh or load-more
 * callbacks by page, and seeNews reports back through the success method that matches the vote
 * type sent.
 */
package com.ixradex.market.code.news.contract;

import com.ixradex.market.base.bean.BaseListView;
import com.ixradex.market.code.news.bean.NewsListReturn;

public interface NewsListContract {
    interface View extends BaseListView<NewsListReturn> {
        void seeMoreSuccess(int type, int position);

        void seeEmptySuccess(int type, int position);

        void cancelSeeSuccess(int type, int position);
    }

    interface Presenter {
        void getNews(String classifyId, int pageIndex);

        void seeNews(String newsId, int type, int position);
    }
}
