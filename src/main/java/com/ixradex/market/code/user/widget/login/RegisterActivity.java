/*
 * Email registration screen, opened for a result by EmailLoginFragment. The register button checks
 * email and password with CheckUtils.checkAllParam and then calls RegisterPresenter.register. On
 * success it shows a toast, returns the registered email under "email" with result code REGISTER,
 * and finishes. On failure it shows the exception message.
 */
package com.ixradex.market.code.user.widget.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixradex.market.R;
import com.ixradex.market.base.BaseActivity;
import com.ixradex.market.base.MyRequestCode;
import com.ixradex.market.code.user.bean.UserInfo;
import com.ixradex.market.code.user.contract.RegisterContract;
import com.ixradex.market.code.user.presenter.RegisterPresenter;
import com.ixradex.market.other.utils.CheckUtils;
import com.velviro.idea.utils.ToastUtils;

/**
 * 用户注册
 */
public class RegisterActivity extends BaseActivity implements RegisterContract.View {

    private EditText mEdtEmail;
    private EditText mEdtPassword;
    private Button mBtnRegister;

    /**
     * Created with the field and given this activity in both arguments.
     */
    private RegisterPresenter mPresenter = new RegisterPresenter(this, this);

    @Override
    protected int setLayoutResId() {
        return R.layout.activity_register;
    }

    @Override
    protected void afterContentBeforeInit(Bundle savedInstanceState) {
        setBackBtn();
        setTitle(R.string.text_register);
    }

    @Override
    protected void findViewById() {
        mEdtEmail = $(R.id.register_email_editText);
        mEdtPassword = $(R.id.register_password_editText);
        mBtnRegister = $(R.id.register_button);
    }

    @Override
    protected void setListener() {
        mBtnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same check as the email login, so empty or invalid input never reaches
                // the presenter.
                if (CheckUtils.checkAllParam(getEmail(), getPassword())) {
                    mPresenter.register(getEmail(), getPassword());
                }
            }
        });
    }

    @Override
    public void registerSuccess(final UserInfo userInfo) {
        // The returned email comes from the server's UserInfo, not from the text field.
        ToastUtils.showToast(getString(R.string.text_register_success));
        // 把注册的邮箱返回给登录页面
        setResult(MyRequestCode.REGISTER, new Intent()
                .putExtra("email", userInfo.getEmail()));
        // finish follows setResult, so EmailLoginFragment's onActivityResult sees result code
        // REGISTER together with the email extra.
        finish();
    }

    @Override
    public void onFailure(Throwable e) {
        // 显示错误信息
        ToastUtils.showToast(e.getMessage());
    }

    /**
     * Contract getters that read the current field text; the click handler calls them too.
     */
    @Override
    public String getEmail() {
        return mEdtEmail.getText().toString();
    }

    @Override
    public String getPassword() {
        return mEdtPassword.getText().toString();
    }
}
