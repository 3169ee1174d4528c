/*
 * Pairs a topic list view, which adds nothing to BaseListView, with a presenter that fetches one
 * page at a time.
 */
package com.ixradex.market.code.topic.contract;

import com.ixradex.market.base.bean.BaseListView;
import com.ixradex.market.code.topic.bean.TopicListReturn;

public interface TopicListContract {

    interface View extends BaseListView<TopicListReturn> {

    }

    interface Presenter {

        void getTopicList(int page, int isFriends);
    }
}
