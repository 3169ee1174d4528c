/*
 * Pairs the category view and presenter: getNewsClassifies fetches the categories and delivers
 * them through addNewsClassifies.
 */
package com.ixradex.market.code.news.contract;

import com.ixradex.market.base.bean.BaseView;
import com.ixradex.market.code.news.bean.NewsClassify;

import java.util.List;

public interface NewsClassifyContract {
    interface View extends BaseView {
        void addNewsClassifies(List<NewsClassify> newsClassifies);
    }

    interface Presenter {
        void getNewsClassifies();
    }
}
