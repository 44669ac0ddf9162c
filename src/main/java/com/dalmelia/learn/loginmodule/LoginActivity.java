/*
 * Runs the login flow and hands its outcome to the caller through settingRestultData before
 * finishing. The login button checks the account with the overridable testAccount and then the
 * password, shows a loading dialog, and posts the credentials to getLoginUrl. On success it stores
 * the user data and opens LoginSuccessActivity, whose result it passes back as its own. The back
 * arrow, the skip link and the system back key all skip, which returns RESULT_SKIP with "0" under
 * STRKEY. The register screen can hand back an account to prefill. A subclass changes the screen
 * through testAccount, getAccountErrorMessage and getLoginUrl.
 */
package com.dalmelia.learn.loginmodule;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmelia.learn.loginmodule.bean.Login;
import com.dalmelia.learn.loginmodule.userdata.LocationPlace;
import com.dalmelia.learn.loginmodule.userdata.UserData;
import com.dalmelia.learn.loginmodule.utils.GetPostObject;
import com.dalmelia.learn.loginmodule.utils.LoadingDialogUtils;
import com.dalmelia.learn.loginmodule.utils.MyOkHttpUtils;
import com.dalmelia.learn.loginmodule.utils.MyOkHttpUtils.GetTextCallback;
import com.dalmelia.learn.loginmodule.utils.NoDoubleClickListener;
import com.dalmelia.learn.loginmodule.utils.ServerReturnMessageHelper;

import java.util.HashMap;

/**
 * 国内用户登录界面：手机号加密码
 */
public class LoginActivity extends MyBaseActivity {

    /**
     * Key for the login state in result data, both from LoginSuccessActivity and to this screen's
     * caller.
     */
    private static final String STRKEY = "loginState";
    /**
     * Request codes that onActivityResult tells apart.
     */
    private static final int REQUEST_LOGIN_SUCCESS = 1;
    private static final int REQUEST_REGISTER = 2;
    // 跳过登录时的结果码
    private static final int RESULT_SKIP = 102;

    private ImageView mBack;
    private TextView mTitle;
    private EditText mAccount;
    private EditText mPassword;
    private ImageView mPwdMode;
    private Button mLogin;
    private TextView mRegister;
    private TextView mSkip;
    private CheckBox mNoMoreAsk;
    /**
     * Created fresh for each login attempt and closed in whichever login callback runs.
     */
    private Dialog mLoginDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lm_activity_login);
        mBack = (ImageView) findViewById(R.id.head_iv_back);
        mTitle = (TextView) findViewById(R.id.head_tv);
        mTitle.setText(R.string.lm_login);
        mAccount = (EditText) findViewById(R.id.edt_login_account);
        mPassword = (EditText) findViewById(R.id.edt_login_pwd);
        mPwdMode = (ImageView) findViewById(R.id.iv_login_pwd_mode);
        mLogin = (Button) findViewById(R.id.btn_login);
        mRegister = (TextView) findViewById(R.id.tv_go_register);
        mSkip = (TextView) findViewById(R.id.tv_skip);
        mNoMoreAsk = (CheckBox) findViewById(R.id.cb_no_more_ask);
        // One watcher serves both fields, so the login button state is checked again with both
        // current values after any edit to either field.
        mAccount.addTextChangedListener(mTextWatcher);
        mPassword.addTextChangedListener(mTextWatcher);
        viewListener();
    }

    /**
     * 国内用户的账号是手机号
     */
    protected boolean testAccount(String account) {
        // testPhoneNumber is inherited; ForeignLoginActivity replaces this whole check.
        return testPhoneNumber(account);
    }

    /**
     * Toast text shown when testAccount rejects the input. A subclass overrides it together with
     * testAccount so that the message matches the check.
     */
    protected int getAccountErrorMessage() {
        return R.string.lm_constant_error_photo_number;
    }

    /**
     * Endpoint the credentials are posted to; ForeignLoginActivity supplies its own.
     */
    protected String getLoginUrl() {
        return "https://api.store.example:81/v1/user.login";
    }

    private void viewListener() {
        // The back arrow does the same as the skip link and the system back key.
        mBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                skip();
            }
        });
        mPwdMode.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                setEdittextShowHide(mPassword, mPwdMode, 0);
            }
        });
        mLogin.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The account is checked first, so when both fields are wrong only the account
                // message shows. Nothing is sent until both checks pass.
                if (!testAccount(getEditTextData(mAccount))) {
                    Toast.makeText(LoginActivity.this, getResources().getString(getAccountErrorMessage()), Toast.LENGTH_SHORT).show();
                } else if (!testPassward(getEditTextData(mPassword))) {
                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.lm_constant_error_password_number), Toast.LENGTH_SHORT).show();
                } else {
                    // The dialog is created before login() so that either login callback can close
                    // it.
                    mLoginDialog = LoadingDialogUtils.createLoadingDialog(LoginActivity.this);
                    login();
                }
            }
        });
        mRegister.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The register screen's result comes back under REQUEST_REGISTER and prefills the
                // account field.
                startActivityForResult(new Intent(LoginActivity.this, RegisterActivity.class), REQUEST_REGISTER);
            }
        });
        mSkip.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                skip();
            }
        });
    }

    /**
     * 跳过登录，勾选"不再提示"时记住该选择
     */
    private void skip() {
        // The choice is saved only when the box is checked; an unchecked box leaves any earlier
        // saved choice in place.
        if (mNoMoreAsk.isChecked()) {
            LocationPlace.setCheckBoxState(this, "checkedds");
        }
        // The caller gets result code 102 with "0" under STRKEY.
        settingRestultData(STRKEY, "0", RESULT_SKIP);
        finish();
    }

    /**
     * Back runs the same skip path in place of the default finish.
     */
    @Override
    public void onBackPressed() {
        skip();
    }

    private void login() {
        final String account = getEditTextData(mAccount);
        HashMap<String, String> map = new HashMap<String, String>();
        // The field name follows the account's format: an email goes as "email", and any other
        // account goes as "mobile".
        map.put(testEmailFormat(account) ? "email" : "mobile", account);
        map.put("pwd", getEditTextData(mPassword));
        map.put("device_id", GetPostObject.getDeviceId(this));
        // The reply is read as a Login. getText receives the parsed object, and fail shows the
        // network hint.
        MyOkHttpUtils.getInstance().postByQueue(this, getLoginUrl(), map, Login.class, new GetTextCallback<Login>() {
            @Override
            public void getText(Login result) {
                LoadingDialogUtils.closeDialog(mLoginDialog);
                // A non-zero code is a server refusal, whose code and message are shown. Only on
                // code 0 is data read.
                if (result.getCode() != 0) {
                    ServerReturnMessageHelper.showServerMessage(LoginActivity.this, result.getCode(), result.getMsg());
                } else {
                    // Saves the user id, the typed account and the token before opening the
                    // success screen. That screen's result later closes this one through
                    // onActivityResult.
                    UserData.setLoginData(LoginActivity.this, result.getData().getUser_id(), account, result.getData().getToken());
                    startActivityForResult(new Intent(LoginActivity.this, LoginSuccessActivity.class), REQUEST_LOGIN_SUCCESS);
                }
            }

            @Override
            public void fail() {
                LoadingDialogUtils.closeDialog(mLoginDialog);
                Toast.makeText(LoginActivity.this, getResources().getString(R.string.lm_check_net), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with RESULT_OK and an Intent are handled. A success or register screen that
        // returns anything else leaves this screen open.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_REGISTER) {
            // The register screen returns the new account under LAST_USER. A missing extra gives
            // null, which leaves the field empty.
            mAccount.setText(data.getStringExtra("LAST_USER"));
        } else if (requestCode == REQUEST_LOGIN_SUCCESS) {
            // Forwards the success screen's login state under the same key with RESULT_OK and then
            // closes, so the caller gets one result for the whole flow.
            settingRestultData(STRKEY, data.getStringExtra(STRKEY), RESULT_OK);
            finish();
        }
    }

    /**
     * Only afterTextChanged acts, and it runs after every edit in either field.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            testBtnsSatetwo(getEditTextData(mAccount), getEditTextData(mPassword), mLogin);
        }
    };
}
