/*
 * Phone and SMS-code login tab. The get-code button checks the phone number and requests a code
 * for "REGISTER_OR_LOGIN". On success, startCountDown runs a CountDownTools timer that disables
 * the button and shows the seconds left, then enables it again only if the number has 11
 * characters. The login button checks phone and code and calls LoginPresenter; success is handled
 * the same way as in the email tab. mIsTimeOff tracks whether a countdown is running, so onDestroy
 * cancels only a live one.
 */
package com.ixradex.market.code.user.widget.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixradex.market.R;
import com.ixradex.market.base.BaseFragment;
import com.ixradex.market.base.MyRequestCode;
import com.ixradex.market.code.user.bean.UserInfo;
import com.ixradex.market.code.user.contract.LoginContract;
import com.ixradex.market.code.user.contract.SmsCodeContract;
import com.ixradex.market.code.user.presenter.LoginPresenter;
import com.ixradex.market.code.user.presenter.SmsCodePresenter;
import com.ixradex.market.other.net.common.BasicResponse;
import com.ixradex.market.other.utils.CheckUtils;
import com.ixradex.market.other.utils.FragmentsManager;
import com.ixradex.market.other.utils.user.UserManager;
import com.velviro.idea.utils.CountDownTools;

/**
 * 用户登录
 */

public class PhoneLoginFragment extends BaseFragment implements LoginContract.View,
        SmsCodeContract.View {

    private CountDownTools mTime;
    /**
     * true while no countdown is running; it starts true and becomes false once a countdown
     * starts.
     */
    private boolean mIsTimeOff = true;
    private EditText mEdtPhone;
    private EditText mEdtCode;
    private Button mBtnGetCode;
    private Button mBtnLogin;

    private LoginPresenter mPresenter = new LoginPresenter(this);
    private SmsCodePresenter mCodePresenter = new SmsCodePresenter(this);

    @Override
    protected int setContentView() {
        return R.layout.fragment_phone_login;
    }

    @Override
    protected void findViewById(View view) {
        mEdtPhone = $(R.id.login_phone_editText, view);
        mEdtCode = $(R.id.login_smsCode_editText, view);
        mBtnGetCode = $(R.id.login_get_smsCode_button, view);
        mBtnLogin = $(R.id.login_button, view);
    }

    @Override
    protected void setListener() {
        // 获取验证码
        mBtnGetCode.setOnClickListener(v -> {
            if (CheckUtils.checkPhone(getPhone())) {
                // The purpose string is passed to the presenter unchanged.
                mCodePresenter.getSmsCode("REGISTER_OR_LOGIN", getPhone());
            }
        });
        // 登录
        mBtnLogin.setOnClickListener(v -> {
            // checkLogin checks phone and code together before a login request is sent.
            if (CheckUtils.checkLogin(getPhone(), getSmsCode())) {
                mPresenter.loginByPhone(getPhone(), getSmsCode());
            }
        });
    }

    @Override
    protected void initData() {

    }

    /**
     * These getters are contract methods, so the presenters can read the current input as well as
     * this fragment.
     */
    @Override
    public String getPhone() {
        return mEdtPhone.getText().toString();
    }

    @Override
    public String getSmsCode() {
        return mEdtCode.getText().toString();
    }

    @Override
    public void loginSuccess(UserInfo user) {
        // 保存用户的已登录信息（保存user）
        UserManager.getInstance().saveUserInfo(user);
        // 通知刷新frament
        FragmentsManager.getInstance().setAllNeedToRefresh();
        getActivity().setResult(MyRequestCode.LOGIN);
        getActivity().finish();
    }

    @Override
    public void loginFailure(Throwable e) {
    }

    @Override
    public void getSmsCodeSuccess(BasicResponse data) {
        startCountDown();
    }

    @Override
    public void getSmsCodeFailure(Throwable e) {
    }

    @Override
    public void startCountDown() {
        //"获取验证码"倒计时
        mTime = new CountDownTools(new CountDownTools.OnTimeCountListener() {
            @Override
            public void TimeCount() {
                // Disables the button and marks the countdown as running, which onDestroy checks.
                setGetCodeEnable(false);
                mIsTimeOff = false;
            }

            @Override
            public void onFinish() {
                // Restores the original label before deciding whether the button is enabled.
                mBtnGetCode.setText(getResources().getString(R.string.text_get_sms_code));
                if (getPhone().length() == 11) { //号码长度为11位时才可再次获取
                    setGetCodeEnable(true);
                } else {
                    setGetCodeEnable(false);
                }
                mIsTimeOff = true;
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // millisUntilFinished is in milliseconds and integer division truncates, so 59999
                // shows as "59秒".
                mBtnGetCode.setText(millisUntilFinished / 1000 + "秒");
            }
        });
        mTime.start();
    }

    //设置获取验证码可用与不可用状态
    private void setGetCodeEnable(boolean enable) {
        mBtnGetCode.setEnabled(enable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 清空倒计时任务
        if (mTime != null && !mIsTimeOff) {
            mTime.cancel();
            mTime.onFinish();
            mTime = null;
            mIsTimeOff = true;
        }
    }
}
