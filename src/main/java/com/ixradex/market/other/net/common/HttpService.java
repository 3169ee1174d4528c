/*
 * Declares the server's REST endpoints as a Retrofit interface returning RxJava Observables.
 * RetrofitManager builds the implementation, and its converter unwraps the {code, message, data}
 * envelope, so each method's type is the data payload, except BasicResponse methods, which receive
 * the envelope itself. Paths are relative to the base URL and filters go out as query parameters.
 * Nothing is sent until the Observable is subscribed, normally after wrapping by
 * RetrofitManager.setObservable.
 */
package com.ixradex.market.other.net.common;

import com.ixradex.market.code.comment.bean.Comment;
import com.ixradex.market.code.comment.bean.CommentListReturn;
import com.ixradex.market.code.market.bean.Apk;
import com.ixradex.market.code.market.bean.ApkList;
import com.ixradex.market.code.market.bean.BannerList;
import com.ixradex.market.code.market.bean.ClassifyList;
import com.ixradex.market.code.news.bean.NewsClassifyListReturn;
import com.ixradex.market.code.news.bean.NewsListReturn;
import com.ixradex.market.code.topic.bean.FileUploadListReturn;
import com.ixradex.market.code.topic.bean.PublishJsonBody;
import com.ixradex.market.code.topic.bean.Topic;
import com.ixradex.market.code.topic.bean.TopicListReturn;
import com.ixradex.market.code.user.bean.FansListReturn;
import com.ixradex.market.code.user.bean.FollowersListReturn;
import com.ixradex.market.code.user.bean.UserInfo;
import com.ixradex.market.code.wallet.bean.TransactionsReturn;

import java.util.Map;

import io.reactivex.Observable;
import okhttp3.MultipartBody;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 服务器接口。结果是外层数据里的 data；结果为 BasicResponse 的接口只关心成功与否，得到外层数据本身。
 * 分页从第 1 页开始，返回空列表表示没有更多。
 */
public interface HttpService {

    // ---------------- 市场 ----------------

    @GET("banners")
    Observable<BannerList> getBanner();

    /**
     * Returns the full category list in one call, with no page parameter.
     */
    @GET("classifies")
    Observable<ClassifyList> getClassifies();

    /**
     * Shares the apks endpoint with the list queries below; only the query parameters differ, and
     * Retrofit omits any query whose value is null.
     */
    @GET("apks")
    Observable<ApkList> getTopApkList(@Query("isTop") String isTop);

    /**
     * A null parentClassifyId or orderBy leaves that parameter out of the URL, so the server sees
     * no filter or sort for it.
     */
    @GET("apks")
    Observable<ApkList> getApkList(@Query("parentClassifyId") String parentClassifyId, @Query("orderBy") String orderBy,
                                   @Query("order") String order, @Query("page") int page);

    /**
     * limit caps the number of items; the boolean is sent as the text true or false.
     */
    @GET("apks")
    Observable<ApkList> getRecommendApkList(@Query("isRecommend") boolean isRecommend, @Query("limit") int limit);

    /**
     * Retrofit URL-encodes the search text, so callers pass spaces and non-ASCII words as they
     * are.
     */
    @GET("apks")
    Observable<ApkList> getApkListWithSearch(@Query("search") String search, @Query("page") int page);

    /**
     * The id replaces the path segment after encoding; for id 42 the request path is apks/42.
     */
    @GET("apks/{id}")
    Observable<Apk> getApkDetailWithId(@Path("id") String id);

    // ---------------- 新闻 ----------------

    @GET("news-classifies")
    Observable<NewsClassifyListReturn> getNewsClassifies();

    /**
     * Paged news of one category; a null classifyId drops the filter from the query.
     */
    @GET("news")
    Observable<NewsListReturn> getNews(@Query("classifyId") String classifyId, @Query("page") int page);

    /**
     * 投票：{"type": 1 看涨，0 看跌，-1 取消}
     */
    @POST("news/{id}/vote")
    Observable<BasicResponse> seeNews(@Path("id") String newsId, @Body Map<String, Integer> body);

    /**
     * POST adds the collection and the DELETE below removes it on the same path; only the envelope
     * comes back, so success is all the caller learns.
     */
    @POST("news/{id}/collect")
    Observable<BasicResponse> collectNews(@Path("id") String newsId);

    @DELETE("news/{id}/collect")
    Observable<BasicResponse> cancelCollectNews(@Path("id") String newsId);

    /**
     * Same paging rule as the other lists: the page after the last returns an empty list.
     */
    @GET("news/{id}/comments")
    Observable<CommentListReturn> getNewsComments(@Path("id") String newsId, @Query("page") int page);

    /**
     * 评论：{"content", "level", 回复时还有 "parentId"}
     */
    @POST("news/{id}/comments")
    Observable<Comment> commentNews(@Path("id") String newsId, @Body Map<String, String> body);

    /**
     * Like and unlike of a news comment pair POST and DELETE on one path, as collecting does.
     */
    @POST("news-comments/{id}/like")
    Observable<BasicResponse> praiseNewsComment(@Path("id") String commentId);

    @DELETE("news-comments/{id}/like")
    Observable<BasicResponse> cancelPraiseNewsComment(@Path("id") String commentId);

    // ---------------- 话题 ----------------

    /**
     * isFriends：1 只看关注的人的话题，0 全部
     */
    @GET("topics")
    Observable<TopicListReturn> getTopicList(@Query("page") int page, @Query("isFriends") int isFriends);

    /**
     * Takes the user id as an int, while the other user paths take String; both end up as text in
     * the path.
     */
    @GET("users/{id}/topics")
    Observable<TopicListReturn> getMyTopicList(@Path("id") int userId, @Query("page") int page);

    /**
     * The request body is serialized to JSON by GsonConverterFactory; the reply is the created
     * topic.
     */
    @POST("topics")
    Observable<Topic> publishTopic(@Body PublishJsonBody body);

    /**
     * Only the envelope returns, so the deleted topic is not echoed back.
     */
    @DELETE("topics/{id}")
    Observable<BasicResponse> deleteTopic(@Path("id") String topicId);

    @POST("topics/{id}/collect")
    Observable<BasicResponse> collectTopic(@Path("id") String topicId);

    @DELETE("topics/{id}/collect")
    Observable<BasicResponse> cancelCollectTopic(@Path("id") String topicId);

    /**
     * Paged like getNewsComments, but keyed by topic id.
     */
    @GET("topics/{id}/comments")
    Observable<CommentListReturn> getTopicComments(@Path("id") String topicId, @Query("page") int page);

    /**
     * Body uses the same keys as commentNews: content, level, and parentId when replying.
     */
    @POST("topics/{id}/comments")
    Observable<Comment> commentTopic(@Path("id") String topicId, @Body Map<String, String> body);

    /**
     * Like on a topic comment; the DELETE below undoes it on the same path.
     */
    @POST("topic-comments/{id}/like")
    Observable<BasicResponse> praiseTopicComment(@Path("id") String commentId);

    @DELETE("topic-comments/{id}/like")
    Observable<BasicResponse> cancelPraiseTopicComment(@Path("id") String commentId);

    /**
     * 上传文件（multipart/form-data），结果按上传顺序
     */
    @POST("files")
    Observable<FileUploadListReturn> uploadPublishFiles(@Body MultipartBody body);

    // ---------------- 用户 ----------------

    /**
     * {"type", "phone"}
     */
    @POST("auth/sms-codes")
    Observable<BasicResponse> getSmsCodes(@Body Map<String, String> body);

    /**
     * {"phone", "smsCode"}；结果带 token
     */
    @POST("auth/login/phone")
    Observable<UserInfo> loginByPhone(@Body Map<String, String> body);

    /**
     * {"email", "password"}；结果带 token
     */
    @POST("auth/login/email")
    Observable<UserInfo> loginByEmail(@Body Map<String, String> body);

    /**
     * {"email", "password"}
     */
    @POST("auth/register")
    Observable<UserInfo> register(@Body Map<String, String> body);

    /**
     * 当前登录的用户
     */
    @GET("user")
    Observable<UserInfo> getUserInfo();

    /**
     * 修改当前用户，只带要改的项：name、bio、avatarFileId、verified（布尔）
     */
    @PUT("user")
    Observable<UserInfo> updateUserInfo(@Body Map<String, Object> body);

    /**
     * 当前用户的积分明细
     */
    @GET("user/transactions")
    Observable<TransactionsReturn> getTransactionsList(@Query("page") int page);

    /**
     * Looks up any user by id; getUserInfo instead identifies the current user through the
     * Authorization header RetrofitManager adds.
     */
    @GET("users/{id}")
    Observable<UserInfo> getUserWithId(@Path("id") String userId);

    /**
     * 他的粉丝
     */
    @GET("users/{id}/fans")
    Observable<FansListReturn> getFansWithUserId(@Path("id") String userId, @Query("page") int page);

    /**
     * 他关注的人
     */
    @GET("users/{id}/following")
    Observable<FollowersListReturn> getFollowersWithUserId(@Path("id") String userId, @Query("page") int page);

    /**
     * {"friendId": 用户 id}
     */
    @POST("follows")
    Observable<BasicResponse> followWithId(@Body Map<String, Integer> body);

    /**
     * Unfollow puts the friend id in the path, while followWithId sends it in a JSON body.
     */
    @DELETE("follows/{id}")
    Observable<BasicResponse> cancelFollowWithId(@Path("id") String friendId);
}
