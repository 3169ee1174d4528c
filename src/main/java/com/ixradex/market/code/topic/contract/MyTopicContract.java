/*
 * Pairs the view and presenter for a user's own topic list, adding topic deletion and its result
 * callbacks to the shared list-view contract.
 */
package com.ixradex.market.code.topic.contract;

import com.ixradex.market.base.bean.BaseListView;
import com.ixradex.market.code.topic.bean.TopicListReturn;

public interface MyTopicContract {

    interface View extends BaseListView<TopicListReturn> {

        void deleteSuccess(String topicId, int topicPos);

        void deleteFail(Throwable throwable);
    }

    interface Presenter {

        void getMyTopicList(int userId,int page);

        void deleteMyTopic(String topicId, int topicPos);
    }
}
