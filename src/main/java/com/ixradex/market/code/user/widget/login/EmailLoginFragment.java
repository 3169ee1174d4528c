/*
 * Email and password login tab placed in LoginActivity's pager. The login button checks both
 * fields with CheckUtils and then asks LoginPresenter to log in; the result comes back through
 * loginSuccess or loginFailure. The register link opens RegisterActivity for a result. On return
 * the registered email is filled in and the password field is focused. On success the user is
 * cached, fragments are flagged to refresh, and the host activity gets result LOGIN and finishes.
 */
package com.ixradex.market.code.user.widget.login;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixradex.market.R;
import com.ixradex.market.base.BaseFragment;
import com.ixradex.market.base.MyRequestCode;
import com.ixradex.market.code.user.bean.UserInfo;
import com.ixradex.market.code.user.contract.LoginContract;
import com.ixradex.market.code.user.presenter.LoginPresenter;
import com.ixradex.market.other.utils.CheckUtils;
import com.ixradex.market.other.utils.FragmentsManager;
import com.ixradex.market.other.utils.user.UserManager;

/**
 * 邮箱登录
 */
public class EmailLoginFragment extends BaseFragment implements LoginContract.View,
        View.OnClickListener {

    private EditText mEdtEmail;
    private EditText mEdtPassword;
    private Button mBtnLogin;
    private TextView mTvToRegister;
    private TextView mTvToForgetPassword;

    /**
     * Created with the field, with this fragment as its view, so it exists before any click can
     * reach onClick.
     */
    private LoginPresenter mPresenter = new LoginPresenter(this);

    @Override
    protected int setContentView() {
        return R.layout.fragment_email_login;
    }

    @Override
    protected void findViewById(View view) {
        mEdtEmail = $(R.id.login_email_editText, view);
        mEdtPassword = $(R.id.login_password_editText, view);
        mBtnLogin = $(R.id.login_button, view);
        mTvToRegister = $(R.id.login_to_register, view);
        mTvToForgetPassword = $(R.id.login_to_forget_password, view);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {
        mBtnLogin.setOnClickListener(this);
        mTvToRegister.setOnClickListener(this);
        mTvToForgetPassword.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_button:    //登录
                // Both values must pass the check before a login request is sent.
                if (CheckUtils.checkAllParam(getEmail(), getPassword())) {
                    mPresenter.loginByEmail(getEmail(), getPassword());
                }
                break;
            case R.id.login_to_register:    //跳转注册页面
                // The request code matches the result code RegisterActivity sets on success, which
                // onActivityResult relies on.
                startActivityForResult(new Intent(getActivity(), RegisterActivity.class),
                        MyRequestCode.REGISTER);
                break;
            default:
                break;
        }
    }

    /**
     * 注册页面返回后，填入注册的邮箱并让密码输入框获取焦点
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RegisterActivity sets result code REGISTER only in registerSuccess, so both codes match
        // only after a successful registration started from here.
        if (requestCode == resultCode && resultCode == MyRequestCode.REGISTER && data != null) {
            mEdtEmail.setText(data.getStringExtra("email"));
            // The field is made focusable first so that requestFocus can take effect.
            mEdtPassword.setFocusable(true);
            mEdtPassword.setFocusableInTouchMode(true);
            mEdtPassword.requestFocus();
        }
    }

    @Override
    public void loginSuccess(UserInfo user) {
        // 保存用户的已登录信息（保存user）
        UserManager.getInstance().saveUserInfo(user);
        // 通知刷新frament
        FragmentsManager.getInstance().setAllNeedToRefresh();
        // The result is set before finish so the activity that opened LoginActivity receives
        // LOGIN.
        getActivity().setResult(MyRequestCode.LOGIN);
        getActivity().finish();
    }

    @Override
    public void loginFailure(Throwable e) {
    }

    private String getEmail() {
        return mEdtEmail.getText().toString();
    }

    private String getPassword() {
        return mEdtPassword.getText().toString();
    }
}
