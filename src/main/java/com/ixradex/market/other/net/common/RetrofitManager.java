/*
 * Builds one shared Retrofit HttpService and wraps its Observables for use from screens. Each
 * request passes through an OkHttp interceptor that adds the bearer token, then through
 * ResponseConverterFactory, which checks the envelope code and unwraps data; results arrive on the
 * main thread, bound to a screen's lifecycle. with() only stores the screen in fields of the
 * singleton, and the next setObservable() reads and clears them, so the two calls must come
 * directly one after the other.
 */
package com.ixradex.market.other.net.common;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.ixradex.market.other.net.exception.NoDataExceptionException;
import com.ixradex.market.other.net.exception.ServerResponseException;
import com.ixradex.market.other.utils.user.UserManager;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.trello.rxlifecycle2.components.support.RxFragment;
import com.velviro.idea.dialog.LoadingDialogUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络请求管理：
 * RetrofitManager.getInstance().with(界面).setObservable(RetrofitManager.getHttpService().xxx(), 是否显示等待框)
 * .subscribe(new DefaultObserver<T>() {...})
 * 请求在 io 线程执行，结果回到主线程，界面销毁（或到了与绑定时对应的生命周期）时取消；
 * 登录用户的 token 随每个请求发送。
 */
public class RetrofitManager {

    /**
     * Applies to connect, read and write separately; each phase may take up to 15 seconds.
     */
    private static final int TIMEOUT_SECONDS = 15;

    /**
     * volatile lets double-checked locking publish a fully constructed object to other threads.
     */
    private static volatile RetrofitManager mInstance;
    private static volatile HttpService mHttpService;

    // with() 记下的界面，由紧接着的 setObservable() 取走
    private LifecycleProvider<?> mProvider;
    private Context mContext;

    /**
     * The second null check inside the lock keeps two threads that both saw null from creating two
     * managers.
     */
    public static RetrofitManager getInstance() {
        if (mInstance == null) {
            synchronized (RetrofitManager.class) {
                if (mInstance == null) {
                    mInstance = new RetrofitManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * 服务器接口；第一次调用时按 Constants.getBaseUrl() 创建
     */
    public static HttpService getHttpService() {
        if (mHttpService == null) {
            synchronized (RetrofitManager.class) {
                if (mHttpService == null) {
                    // Created once, so base URL changes after the first call have no effect on
                    // this service.
                    mHttpService = createRetrofit().create(HttpService.class);
                }
            }
        }
        return mHttpService;
    }

    private static Retrofit createRetrofit() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    // 已登录时带上 token
                    Request request = chain.request();
                    // Read per request, so logging in or out takes effect on the next call without
                    // rebuilding the client.
                    String token = UserManager.getInstance().getToken();
                    // With an empty token the request goes out unchanged, with no Authorization
                    // header.
                    if (!token.isEmpty()) {
                        request = request.newBuilder().header("Authorization", "Bearer " + token).build();
                    }
                    return chain.proceed(request);
                })
                .build();
        // One Gson instance serves both response parsing and request bodies, keeping their
        // settings the same.
        Gson gson = new Gson();
        // Retrofit asks converter factories in order; ResponseConverterFactory claims every
        // response type but no request type, so GsonConverterFactory only writes @Body values.
        return new Retrofit.Builder()
                .baseUrl(Constants.getBaseUrl())
                .client(client)
                // 先拆外层数据，请求体交给 Gson
                .addConverterFactory(new ResponseConverterFactory(gson))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    /**
     * 请求绑定到 activity 的生命周期，等待框显示在它上面
     */
    public RetrofitManager with(RxAppCompatActivity activity) {
        mProvider = activity;
        mContext = activity;
        return this;
    }

    /**
     * 请求绑定到 fragment 的生命周期，等待框显示在它所在的 activity 上
     */
    public RetrofitManager with(RxFragment fragment) {
        mProvider = fragment;
        // getActivity() is null for a detached fragment, and setObservable then skips the loading
        // dialog.
        mContext = fragment.getActivity();
        return this;
    }

    /**
     * @param showLoading 请求进行时是否显示等待框
     */
    public <T> Observable<T> setObservable(Observable<T> observable, boolean showLoading) {
        // Copied to locals and cleared at once so the next with() starts clean and the singleton
        // keeps no screen reference afterwards.
        LifecycleProvider<?> provider = mProvider;
        Context context = mContext;
        mProvider = null;
        mContext = null;

        // The HTTP call runs on an io thread, callbacks move to the main thread, and
        // bindToLifecycle disposes the request when the screen reaches the matching end event.
        Observable<T> result = observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(provider.<T>bindToLifecycle());
        // doFinally also runs on disposal, so the dialog closes after success, error or lifecycle
        // cancellation alike.
        if (showLoading && context != null) {
            LoadingDialogUtils dialogUtils = new LoadingDialogUtils();
            result = result
                    .doOnSubscribe(disposable -> dialogUtils.showProgress(context))
                    .doFinally(dialogUtils::dismissProgress);
        }
        return result;
    }

    /**
     * 拆开服务器的外层数据 {code, message, data}：code 不为 0 时抛 ServerResponseException；
     * 结果为 BasicResponse 的接口得到外层数据本身，其余得到 data，data 为空时抛 NoDataExceptionException
     */
    private static class ResponseConverterFactory extends Converter.Factory {

        private final Gson mGson;

        ResponseConverterFactory(Gson gson) {
            mGson = gson;
        }

        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            // Exact match: a method declared as raw BasicResponse gets the envelope; for any other
            // type, say Apk, parsing uses BasicResponse<Apk>.
            final boolean wholeResponse = type == BasicResponse.class;
            Type responseType = TypeToken.getParameterized(BasicResponse.class,
                    wholeResponse ? Object.class : type).getType();
            // The adapter is resolved once per method type when Retrofit creates the converter,
            // not once per response.
            final TypeAdapter<?> adapter = mGson.getAdapter(TypeToken.get(responseType));
            return (Converter<ResponseBody, Object>) body -> {
                BasicResponse<?> response;
                try {
                    response = (BasicResponse<?>) adapter.fromJson(body.charStream());
                } finally {
                    // Closing in finally releases the connection even when parsing throws.
                    body.close();
                }
                // A body that is the JSON literal null parses to null and is reported as missing
                // data.
                if (response == null) {
                    throw new NoDataExceptionException();
                }
                if (response.getCode() != BasicResponse.CODE_SUCCESS) {
                    // Passes the code as text together with the server's message, the form
                    // DefaultObserver reads back when building its toast.
                    throw new ServerResponseException(String.valueOf(response.getCode()), response.getMessage());
                }
                if (wholeResponse) {
                    return response;
                }
                // For typed calls a successful reply without data becomes an error, so onSuccess
                // never receives null from this converter.
                if (response.getData() == null) {
                    throw new NoDataExceptionException();
                }
                return response.getData();
            };
        }
    }
}
