/*
 * Follows or unfollows the user behind a list item and reports to a view that must be the hosting
 * activity or fragment. The item is either a user or a topic, whose creator is the target. The
 * public follow picks the target id and the current flag, then calls the follow request, which
 * posts the id under friendId, or the cancel request, which passes it as a string. On success both
 * show a toast and set the refresh flag in SpUtils, and both share start and complete callbacks
 * keyed by list position.
 */
package com.ixradex.market.code.user.presenter;

import com.ixradex.market.code.topic.bean.Topic;
import com.ixradex.market.code.user.bean.UserInfo;
import com.ixradex.market.code.user.contract.FollowContract;
import com.ixradex.market.other.net.common.BasicResponse;
import com.ixradex.market.other.net.common.DefaultObserver;
import com.ixradex.market.other.net.common.RetrofitManager;
import com.ixradex.market.other.utils.SpUtils;
import com.velviro.idea.utils.ToastUtils;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.trello.rxlifecycle2.components.support.RxFragment;

import java.util.HashMap;
import java.util.Map;

public class FollowPresenter implements FollowContract.Presenter {

	private RxAppCompatActivity mActivity;
	private RxFragment mFragment;
	private FollowContract.View mView;

	/**
	 * The activity must implement FollowContract.View, or this cast throws ClassCastException.
	 */
	public FollowPresenter(RxAppCompatActivity activity) {
		this.mActivity = activity;
		mView = (FollowContract.View) activity;
	}

	public FollowPresenter(RxFragment fragment) {
		this.mFragment = fragment;
		mView = (FollowContract.View) fragment;
	}


	/**
	 * A flag of 0 follows and 1 unfollows; any other value sends nothing. For a Topic whose
	 * creator has id 42 and flag 1, this calls cancelFollowWithId("42").
	 */
	@Override
	public void follow(int position, Object object) {
		int othersId = 0;
		int isFollowing = 0;
		if (object instanceof UserInfo) {
			othersId = ((UserInfo) object).getId();
			isFollowing = ((UserInfo) object).getIsFollowing();
		} else if (object instanceof Topic) {
			othersId = ((Topic) object).getCreateBy().getId();
			isFollowing = ((Topic) object).getCreateBy().getIsFollowing();
		}
		if (isFollowing == 0) {
			followOthers(position, othersId, object);
		} else if (isFollowing == 1) {
			cancelFollowOthers(position, othersId, object);
		}
	}

	//关注他人
	private void followOthers(int position, int othersId, Object object) {
		// The target id goes into a one-entry map under the key friendId, which is then passed to
		// the request.
		Map<String, Integer> param = new HashMap<>();
		param.put("friendId", othersId);
		RetrofitManager.getInstance()
				.with(mFragment == null ? mActivity : (RxAppCompatActivity) mFragment.getActivity())
				.setObservable(RetrofitManager.getHttpService().followWithId(param), true)
				.subscribe(new DefaultObserver<BasicResponse>(){
					@Override
					public void onSuccess(BasicResponse response) {
						ToastUtils.showToast("关注成功");
						mView.followSuccess(position, object);
						// The refresh flag is set only after a successful change; a failed request
						// leaves it untouched.
						SpUtils.setNeedToRefresh(true);
					}

					@Override
					public void onError(Throwable e) {
						super.onError(e);
						mView.followFail(e);
					}

					@Override
					public void onStart() {
						mView.onFollowStart(position);
					}

					@Override
					public void onFinish() {
						mView.onFollowComplete(position);
					}
				});
	}

	//取消关注他人
	private void cancelFollowOthers(int position, int othersId, Object object) {
		// Same host binding as followOthers, but the id is passed as a string instead of in a map.
		RetrofitManager.getInstance()
				.with(mFragment == null ? mActivity : (RxAppCompatActivity) mFragment.getActivity())
				.setObservable(RetrofitManager.getHttpService().cancelFollowWithId(String.valueOf(othersId)), true)
				.subscribe(new DefaultObserver<BasicResponse>(){

					@Override
					public void onSuccess(BasicResponse response) {
						ToastUtils.showToast("取消关注成功");
						mView.cancelFollowSuccess(position, object);
						SpUtils.setNeedToRefresh(true);
					}

					@Override
					public void onError(Throwable e) {
						super.onError(e);
						mView.cancelFollowFail(e);
					}

					@Override
					public void onStart() {
						mView.onFollowStart(position);
					}

					@Override
					public void onFinish() {
						mView.onFollowComplete(position);
					}
				});
	}

}
