/*
 * Reuses the whole login flow of LoginActivity. It changes only the account check, its error
 * message and the endpoint, and it hides the register link.
 */
package com.dalmelia.learn.loginmodule.foreign;

import android.os.Bundle;
import android.view.View;

import com.dalmelia.learn.loginmodule.LoginActivity;
import com.dalmelia.learn.loginmodule.R;

/**
 * 国外用户登录界面：账号是邮箱或外籍手机号，注册只接受国内手机号，所以没有注册入口
 */
public class ForeignLoginActivity extends LoginActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Done after super.onCreate, because the view exists only once the layout has been set.
        findViewById(R.id.tv_go_register).setVisibility(View.GONE);
    }

    @Override
    protected boolean testAccount(String account) {
        // Either format passes; both helpers are inherited.
        return testEmailFormat(account) || testPhoneNumBer_en(account);
    }

    @Override
    protected int getAccountErrorMessage() {
        return R.string.lm_constant_error_account;
    }

    @Override
    protected String getLoginUrl() {
        return "https://api.store.example:81/v1/user.login_en";
    }
}
