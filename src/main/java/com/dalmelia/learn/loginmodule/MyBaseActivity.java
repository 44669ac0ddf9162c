/*
 * Base activity for the login screens. onCreate opens a private preferences file and applies a
 * locale override before subclasses build their views. It then offers helpers the subclasses call:
 * button enabling from non-empty inputs and format checks through one lazily created
 * MatchEditText. It also provides a password-visibility toggle, a verification-code countdown,
 * setting the result returned to the caller, APK install and a file-existence check.
 */
package com.dalmelia.learn.loginmodule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmelia.learn.loginmodule.utils.MatchEditText;
import com.dalmelia.learn.loginmodule.utils.YzmCountTimesDown;

import java.io.File;
import java.util.Locale;

public class MyBaseActivity extends Activity {


    /**
     * Created together with mPreferences in onCreate; clearPref returns early if either is still
     * null.
     */
    private SharedPreferences.Editor mEditor;
    private SharedPreferences mPreferences;

    // 文本输入校验器
    private MatchEditText mMatchEditText;

    /**
     * Set by myCountsTimeDown; myCountSTimeCancle dereferences it, so it must only be called after
     * a countdown has been started.
     */
    private YzmCountTimesDown mYzmCountTimesDown;

    /**
     * When true, the next toggle shows the password; when false, it hides it.
     */
    private boolean mPwdMode;

    /**
     * Stays 1 until the first toggle called with model 1, which forces mPwdMode to true once. It
     * then becomes 0 so later calls just alternate.
     */
    private int counts = 1;


    /**
     * 初始化偏好设置并切换语言
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mPreferences == null) {
            mPreferences = getSharedPreferences("prefone.txt", MODE_PRIVATE);
            mEditor = mPreferences.edit();
        }

        // Runs inside onCreate, so subclasses that call super.onCreate before setContentView, as
        // LoginSuccessActivity does, inflate with the overridden locale.
        updateLanguage(this);

    }

    /**
     * 切换语言
     *
     * @param context
     */
    public static void updateLanguage(Context context) {
        Resources resources = context.getResources();// 获取资源对象
        Configuration config = resources.getConfiguration();// 获取设置对象
        DisplayMetrics dm = resources.getDisplayMetrics();// 获取屏幕参数：分辨率、关于屏幕的一些信息

        // Only the country is tested: both TW and HK map to Locale.TAIWAN. Any other country
        // leaves config.locale as it was, though updateConfiguration still runs.
        String langu = Locale.getDefault().getCountry();
        if ("TW".equals(langu)) {
            config.locale = Locale.TAIWAN;
        } else if ("HK".equals(langu)) { // 香港
            config.locale = Locale.TAIWAN;
        }

        resources.updateConfiguration(config, dm);// 语言更换生效的代码
    }

    /**
     * 清除注册页面存储的注册来源
     */
    protected void clearPref() {
        if (mPreferences == null || mEditor == null) {
            return;
        }
        // The source is overwritten with "" rather than removed; commit writes synchronously.
        mEditor.putString("regSource", "");
        mEditor.commit();
    }

    /**
     * 切换密码的显示与隐藏，model为1时首次调用先将状态置为隐藏前的状态
     */
    protected void setEdittextShowHide(EditText mEditextPasswrod, ImageView mImageView, int model) {
        // Trace with model 1: first call sets mPwdMode true, so the else branch shows the password
        // and flips it to false; the next call hides it. With any other model the first call
        // hides.
        if (1 == model && 1 == counts) {
            mPwdMode = true;
            counts = 0;
        }
        if (!mPwdMode) {
            // 隐藏密码并更改图标
            mEditextPasswrod.setTransformationMethod(PasswordTransformationMethod.getInstance());
            mImageView.setImageResource(R.mipmap.lm_mimaeyeclose);
            mPwdMode = !mPwdMode;
        } else {//显示密码并更改图标
            mEditextPasswrod.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            mPwdMode = !mPwdMode;
            mImageView.setImageResource(R.mipmap.lm_mimaeyeopen);
        }
    }

    /**
     * @param view 再次获取验证码的倒数计时，第一个参数表示获取验证码按钮的一个变量；
     */
    protected void myCountsTimeDown(TextView view) {
        // Counts down 60000 ms in 1000 ms steps on the given view; the instance is kept so
        // myCountSTimeCancle can stop it.
        mYzmCountTimesDown = new YzmCountTimesDown(view, 60000, 1000, this);
        mYzmCountTimesDown.start();
    }

    /**
     * @param view 取消获取验证码的倒数计时
     */
    protected void myCountSTimeCancle(TextView view) {
        mYzmCountTimesDown.cancel();
        // Cancelling restores the button: grey text, the "get verification code" label and
        // clickable again.
        view.setTextColor(Color.parseColor("#848b9a"));
        String getVerifyCode = getResources().getString(R.string.lm_get_verification_code);
        view.setText(getVerifyCode);
        view.setClickable(true);
    }


    /**
     * 设置返回给上一个界面的结果
     *
     * @param str_key    表示传递到上一个activity的键
     * @param str_val    表示传递到上一个activity的值
     * @param CodeResult 表示结果码
     */
    protected void settingRestultData(String str_key, String str_val, int CodeResult) {
        // The intent carries only this one extra; setResult takes effect when the activity
        // finishes.
        Intent intent = new Intent();
        intent.putExtra(str_key, str_val);
        setResult(CodeResult, intent);
    }

    /**
     * 两个输入都不为空时，按钮可以点击
     *
     * @param str1
     * @param str2
     */
    protected void testBtnsSatetwo(String str1, String str2, Button button) {
        // Both strings must be non-null; a whitespace-only string counts as filled.
        if (!str1.equals("") && !str2.equals("")) {
            button.setEnabled(true);
        } else {
            button.setEnabled(false);
        }
    }

    /**
     * 此方法测试的的是三个编辑框，然后得知该按钮是否可以点击
     *
     * @param str1   第一个输入框的数据
     * @param str2   第二个输入框的数据
     * @param str3   第三个输入框的数据
     * @param button 表示提交按钮
     */
    protected void testBtnsSatethree(String str1, String str2, String str3, Button button) {
        // Same rule as testBtnsSatetwo extended to three inputs: one empty string disables the
        // button.
        if (!str1.equals("") && !str2.equals("") && !str3.equals("")) {
            button.setEnabled(true);
        } else {
            button.setEnabled(false);
        }
    }


    /**
     * 判断数据是否符合密码标准
     *
     * @param values
     * @return
     */
    protected boolean testPassward(String values) {
        // The four test methods share one lazily created MatchEditText instance.
        if (mMatchEditText == null) {
            mMatchEditText = new MatchEditText();
        }
        return mMatchEditText.checkPassword(values);
    }

    /**
     * 判断手机号码格式是否正确，返回一个boolean值，其中true表示输入正确
     *
     * @param values
     */
    protected boolean testPhoneNumber(String values) {
        if (mMatchEditText == null) {
            mMatchEditText = new MatchEditText();
        }
        return mMatchEditText.checkMobile(values);

    }

    /**
     * 判断邮箱的格式是否符合标准
     *
     * @param values
     * @return
     */
    protected boolean testEmailFormat(String values) {
        if (mMatchEditText == null) {
            mMatchEditText = new MatchEditText();
        }
        return mMatchEditText.checkEmail(values);
    }

    /***
     * 检测外籍手机号码
     * @param values
     * @return
     */
    protected boolean testPhoneNumBer_en(String values) {
        if (mMatchEditText == null) {
            mMatchEditText = new MatchEditText();
        }
        return mMatchEditText.checkMobile_En(values);
    }


    /**
     * 获取输入框输入的数据
     *
     * @param edittext
     * @return
     */
    protected String getEditTextData(EditText edittext) {
        return edittext.getText().toString();
    }

    /**
     * 打开指定路径的APK文件进行安装
     *
     * @param mUrl
     * @param mContext
     */
    public static void install(Context mContext, String mUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Builds a file URI from the path and tags it with the APK MIME type so an installer
        // activity can handle it.
        intent.setDataAndType(Uri.fromFile(new File(mUrl)), "application/vnd.android.package-archive");
        mContext.startActivity(intent);
    }

    /**
     * 检测照片是否存在
     *
     * @param mPaths
     * @return
     */
    public boolean testPhotoExist(String mPaths) {
        // Returns true for any existing path, including a directory.
        File file = new File(mPaths);
        return file.exists();
    }

}
