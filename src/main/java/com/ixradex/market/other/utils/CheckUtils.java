/*
 * Validates login and registration input, checking fields in a fixed order and stopping at the
 * first failure with a single toast. checkLogin reuses checkPhone, so the phone is checked before
 * the code.
 */
package com.ixradex.market.other.utils;

import android.text.TextUtils;

import com.velviro.idea.utils.ToastUtils;

import java.util.regex.Pattern;

/**
 * 登录、注册输入校验：不合法时提示原因并返回 false。
 */
public class CheckUtils {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    //中国大陆手机号：1 开头共 11 位
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final int PASSWORD_MIN_LENGTH = 6;

    /**
     * 校验邮箱与密码
     */
    public static boolean checkAllParam(String email, String password) {
        // Emptiness is tested before matching because Pattern.matcher throws on null;
        // TextUtils.isEmpty covers both null and "".
        if (TextUtils.isEmpty(email)) {
            ToastUtils.showToast("请输入邮箱");
            return false;
        }
        if (!EMAIL.matcher(email).matches()) {
            ToastUtils.showToast("邮箱格式不正确");
            return false;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showToast("请输入密码");
            return false;
        }
        // Counts chars only: five characters fail, six pass, and there is no upper limit or
        // character-class rule.
        if (password.length() < PASSWORD_MIN_LENGTH) {
            ToastUtils.showToast("密码不能少于" + PASSWORD_MIN_LENGTH + "位");
            return false;
        }
        return true;
    }

    /**
     * 校验手机号
     */
    public static boolean checkPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast("请输入手机号");
            return false;
        }
        // The second digit must be 3 to 9 and the total exactly 11 digits, so 10 or 12 digits
        // fail.
        if (!PHONE.matcher(phone).matches()) {
            ToastUtils.showToast("手机号格式不正确");
            return false;
        }
        return true;
    }

    /**
     * 校验手机号与验证码
     */
    public static boolean checkLogin(String phone, String code) {
        if (!checkPhone(phone)) {
            return false;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showToast("请输入验证码");
            return false;
        }
        return true;
    }
}
