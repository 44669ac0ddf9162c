/*
 * Shows a form where the logged-in user enters a real name, an email or phone number, a child's
 * nickname, sex and birthday, and posts it to the server. The submit button is enabled only when
 * the child name is non-empty and the birthday text differs from its prompt; checkInputValid
 * re-runs on each name edit and on each picker selection. The stored login user name picks the
 * variant. If it passes the mobile check, the contact field takes an email and successLogin is
 * used; otherwise it takes digits and successLogin_en is used. Both show a loading dialog that
 * either request callback closes.
 */
package com.dalmelia.learn.loginmodule;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmelia.learn.loginmodule.bean.Forgetuserinformation;
import com.dalmelia.learn.loginmodule.bean.Forgetuserinformation_en;
import com.dalmelia.learn.loginmodule.userdata.Base64Encoder;
import com.dalmelia.learn.loginmodule.userdata.UserData;
import com.dalmelia.learn.loginmodule.utils.GetPostObject;
import com.dalmelia.learn.loginmodule.utils.LoadingDialogUtils;
import com.dalmelia.learn.loginmodule.utils.MyOkHttpUtils;
import com.dalmelia.learn.loginmodule.utils.NoDoubleClickListener;
import com.dalmelia.learn.loginmodule.utils.ServerReturnMessageHelper;
import com.dalmelia.learn.loginmodule.utils.photo.TimePickerUtils;

import java.util.HashMap;

public class LoginSuccessActivity extends MyBaseActivity {

    private ImageView mBack;

    private Button mBtnSubmit;

    private TextView mChildBirthday;

    private EditText mChildName;

    private EditText mYourTureName;

    private TextView mTitle;

    private RadioButton mRadioBtnBoy;

    /**
     * Key of the result extra: the back icon, system back and a successful submit each put "1"
     * under it with RESULT_OK.
     */
    private static final String STRKEY = "loginState";

    /**
     * A new loading dialog is created on each submit click and kept here so the request callbacks
     * of that submit can close it.
     */
    private Dialog mLoginSuccessDialog;

    private EditText mYourEmail;

    /**
     * Only afterTextChanged does work: after every edit it re-evaluates whether submit may be
     * enabled.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            checkInputValid();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lm_activity_login_success);
        initView();
        // The picker is bound to the birthday view, and its selection callback re-runs
        // checkInputValid because picking a date changes the text that check compares against the
        // prompt.
        TimePickerUtils.initTimePicker(this, mChildBirthday, new TimePickerUtils.CheckSubmitClickable() {
            @Override
            public void timePickerSelect() {
                checkInputValid();
            }
        });
        TimePickerUtils.setDefaultTime("");

    }


    /**
     * 初始化控件及显示的数据
     */
    private void initView() {
        mYourTureName = (EditText) findViewById(R.id.edt_yourname);
        mChildName = (EditText) findViewById(R.id.edt_childname);
        mRadioBtnBoy = (RadioButton) findViewById(R.id.radiobutton_boy);
        mBtnSubmit = (Button) findViewById(R.id.btn_success_submit);
        mChildBirthday = (TextView) findViewById(R.id.tv_child_birthday);
        mBack = (ImageView) findViewById(R.id.head_iv_back);
        mTitle = (TextView) findViewById(R.id.head_tv);
        mTitle.setText(getResources().getString(R.string.lm_change_person_message));
        mYourEmail = (EditText) findViewById(R.id.edt_email);

        // The contact field depends on the account. A user name that passes the mobile check gets
        // an email field capped at 50 characters. Anything else gets a numeric field capped at 20.
        String loginuser = UserData.getLoginData(this).strUserName;//获取当前登录用户信息
        boolean flag = testPhoneNumber(loginuser);
        if (flag) {
            mYourEmail.setHint(R.string.lm_input_email);
            mYourEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

            InputFilter[] filters = {new InputFilter.LengthFilter(50)};//防止输入的数据过长
            mYourEmail.setFilters(filters);
        } else {
            mYourEmail.setHint(R.string.lm_style_editphonenumber);
            mYourEmail.setInputType(InputType.TYPE_CLASS_NUMBER);

            InputFilter[] filters = {new InputFilter.LengthFilter(20)};//防止输入的数据过长
            mYourEmail.setFilters(filters);
        }

        // Listeners are wired only after the findViewById calls above, since whichViewIsClick
        // dereferences mBack, mBtnSubmit and mChildBirthday.
        whichViewIsClick();

        mChildBirthday = (TextView) findViewById(R.id.tv_child_birthday);

        // Only the child name carries the watcher; edits to the real name or contact field do not
        // change whether submit is enabled.
        mChildName.addTextChangedListener(mTextWatcher);
    }

    /**
     * 检测点击的那一个view
     */
    private void whichViewIsClick() {
        mBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Leaving through the back icon reports the same OK result as a successful submit.
                settingRestultData(STRKEY, "1", Activity.RESULT_OK);
                finish();
            }
        });

        mBtnSubmit.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The user name is re-read at click time, and the same mobile check as in initView
                // chooses the request, so the endpoint matches the kind of contact field that was
                // shown.
                Context context = v.getContext();
                String strUser = UserData.getLoginData(context).strUserName;
                boolean flag = testPhoneNumber(strUser);

                if (flag) {
                    mLoginSuccessDialog = LoadingDialogUtils.createLoadingDialog(LoginSuccessActivity.this);
                    successLogin();
                } else {
                    mLoginSuccessDialog = LoadingDialogUtils.createLoadingDialog(LoginSuccessActivity.this);
                    successLogin_en();
                }
            }
        });

        mChildBirthday.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                //当一个activity隐藏了软键盘之后出现的空白，使用此处可以将其清除
                TimePickerUtils.hintKeyBoard(LoginSuccessActivity.this);
                TimePickerUtils.showPickView();
            }
        });

    }

    /**
     * 检测孩子昵称和生日是否都已填写，都填写后提交按钮才可以点击
     */
    private void checkInputValid() {
        // Both must hold. The birthday counts as filled once its text no longer equals
        // lm_input_child_birth, e.g. after the picker writes a date; an empty child name keeps
        // submit disabled.
        boolean flagChildName = (!getEditTextData(mChildName).equals(""));
        boolean flagChildBirth = (!mChildBirthday.getText().toString().equals(getResources().getString(R.string.lm_input_child_birth)));

        if (flagChildName && flagChildBirth) {
            mBtnSubmit.setEnabled(true);
        } else {
            mBtnSubmit.setEnabled(false);
        }
    }

    /**
     * 将用户输入的真实姓名（true_name）以及昵称（nickname）进行编码，与后台保持一致，然后提交修改后的用户信息
     * 外籍
     */
    private void successLogin_en() {

        HashMap<String, String> map1 = new HashMap<String, String>();
        UserData.LoginData ld = UserData.getLoginData(LoginSuccessActivity.this);
        // parseInt throws NumberFormatException if the stored id is not a decimal integer; the
        // parsed value is sent back as a string.
        int user_id = Integer.parseInt(ld.strUserId);
        String token = ld.strToken;

        // In this variant the contact field holds digits and is sent under "mobile" rather than
        // "email".
        String mobile = getEditTextData(mYourEmail);

        String true_name = getEditTextData(mYourTureName);
        //在传入到后台之前，先将用户输入的真实姓名进行编码
        if (!true_name.equals("")) {
            // getBytes uses the platform default charset; an empty name is sent as "" without
            // encoding.
            true_name = Base64Encoder.encode(true_name.getBytes());
        }

        String nickname = getEditTextData(mChildName);
        //在传入到后台之前，先将用户输入的昵称进行编码
        if (!nickname.equals("")) {
            nickname = Base64Encoder.encode(nickname.getBytes());
        }

        map1.put("mobile", mobile);
        map1.put("true_name", true_name);
        map1.put("nickname", nickname);
        map1.put("user_id", String.valueOf(user_id));
        // Sends 1 when the boy button is checked and 0 otherwise.
        map1.put("sex", String.valueOf(checkRadioButtonStates()));
        // The birthday is sent exactly as the picker wrote it into the view.
        map1.put("birthday", mChildBirthday.getText().toString());
        map1.put("device_id", GetPostObject.getDeviceId(this));
        map1.put("token", token);

        // Both getText and fail close the loading dialog created by the click, so it never
        // outlives the request.
        MyOkHttpUtils.getInstance().postByQueue(this, "https://api.store.example:81/v1/user.updateuserinformation_en", map1, Forgetuserinformation_en.class, new MyOkHttpUtils.GetTextCallback<Forgetuserinformation_en>() {
            @Override
            public void getText(Forgetuserinformation_en result) {
                LoadingDialogUtils.closeDialog(mLoginSuccessDialog);
                // Code 0 means success. Both branches show the server message, but only success
                // sets the OK result and finishes; a non-zero code leaves the form open for
                // correction.
                if (result.getCode() != 0) {
                    ServerReturnMessageHelper.showServerMessage(LoginSuccessActivity.this, result.getCode(), result.getMsg());
                } else {
                    ServerReturnMessageHelper.showServerMessage(LoginSuccessActivity.this, result.getCode(), result.getMsg());
                    settingRestultData(STRKEY, "1", Activity.RESULT_OK);
                    finish();
                }
            }

            @Override
            public void fail() {
                LoadingDialogUtils.closeDialog(mLoginSuccessDialog);
                // On a failed request the form keeps its input, so the user can retry after the
                // network toast.
                Toast.makeText(LoginSuccessActivity.this, getResources().getString(R.string.lm_check_net), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * @return 判断radioButton的两种状态（男为1，女为0）
     */
    private int checkRadioButtonStates() {
        // Any state other than boy checked, including neither button checked, yields 0.
        return mRadioBtnBoy.isChecked() ? 1 : 0;
    }


    @Override
    public void onBackPressed() {
        // System back behaves like the back icon, returning RESULT_OK with "loginState" set to
        // "1".
        settingRestultData(STRKEY, "1", Activity.RESULT_OK);
        finish();
    }

    /**
     * 将用户输入的真实姓名及昵称编码后，与邮箱等信息一起提交给后台修改用户信息，成功后关闭当前页面
     */
    private void successLogin() {
        HashMap<String, String> map1 = new HashMap<String, String>();
        UserData.LoginData ld = UserData.getLoginData(LoginSuccessActivity.this);
        int user_id = Integer.parseInt(ld.strUserId);
        String token = ld.strToken;

        // Here the contact field holds an email address and is sent under "email".
        String email = getEditTextData(mYourEmail);

        String true_name = getEditTextData(mYourTureName);
        //在传入到后台之前，先将用户输入的真实姓名进行编码
        if (!true_name.equals("")) {
            true_name = Base64Encoder.encode(true_name.getBytes());
        }

        String nickname = getEditTextData(mChildName);
        //在传入到后台之前，先将用户输入的昵称进行编码
        if (!nickname.equals("")) {
            nickname = Base64Encoder.encode(nickname.getBytes());
        }

        map1.put("true_name", true_name);
        map1.put("nickname", nickname);
        map1.put("email", email);
        map1.put("user_id", String.valueOf(user_id));
        map1.put("sex", String.valueOf(checkRadioButtonStates()));//0为女，1为男
        map1.put("birthday", mChildBirthday.getText().toString());
        map1.put("device_id", GetPostObject.getDeviceId(this));
        map1.put("token", token);

        // Handled like successLogin_en; only the endpoint, the response type and the "email" key
        // differ.
        MyOkHttpUtils.getInstance().postByQueue(this, "https://api.store.example:81/v1/user.updateuserinformation", map1, Forgetuserinformation.class, new MyOkHttpUtils.GetTextCallback<Forgetuserinformation>() {
            @Override
            public void getText(Forgetuserinformation result) {
                LoadingDialogUtils.closeDialog(mLoginSuccessDialog);
                if (result.getCode() != 0) {
                    ServerReturnMessageHelper.showServerMessage(LoginSuccessActivity.this, result.getCode(), result.getMsg());
                } else {
                    ServerReturnMessageHelper.showServerMessage(LoginSuccessActivity.this, result.getCode(), result.getMsg());
                    settingRestultData(STRKEY, "1", Activity.RESULT_OK);
                    finish();
                }
            }

            @Override
            public void fail() {
                LoadingDialogUtils.closeDialog(mLoginSuccessDialog);
                Toast.makeText(LoginSuccessActivity.this, getResources().getString(R.string.lm_check_net), Toast.LENGTH_SHORT).show();
            }
        });

    }
}
