/*
 * Lets a logged-in user change their password by posting the old and new password, along with the
 * user id, stored token and device id, to a server endpoint. The token held when the screen opened
 * is kept across recreation in the instance state. If a different non-empty token is later stored,
 * the screen finishes. Typing in either field refreshes the submit button through the base class.
 * Submitting checks the new password, shows a loading dialog, then picks the domestic or foreign
 * login flow by stored location before posting. Server code 0 shows the message and closes. Code
 * 99997 clears the token and opens a login screen for request 95, whose OK result is passed back
 * to this screen's caller; other codes just show the server message.
 */
package com.dalmelia.learn.loginmodule.center;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmelia.learn.loginmodule.LoginActivity;
import com.dalmelia.learn.loginmodule.MyBaseActivity;
import com.dalmelia.learn.loginmodule.R;
import com.dalmelia.learn.loginmodule.bean.ChangePasswordBean;
import com.dalmelia.learn.loginmodule.foreign.ForeignLoginActivity;
import com.dalmelia.learn.loginmodule.userdata.LocationPlace;
import com.dalmelia.learn.loginmodule.userdata.UserData;
import com.dalmelia.learn.loginmodule.utils.GetPostObject;
import com.dalmelia.learn.loginmodule.utils.LoadingDialogUtils;
import com.dalmelia.learn.loginmodule.utils.MyOkHttpUtils;
import com.dalmelia.learn.loginmodule.utils.NoDoubleClickListener;
import com.dalmelia.learn.loginmodule.utils.ServerReturnMessageHelper;

import java.util.HashMap;

/**
 * 修改密码界面
 */

public class ChangePasswordActivity extends MyBaseActivity {

	// 返回按钮
	private ImageView mBack;
	// 标题
	private TextView mTitle;
	// 用户输入的旧密码
	private EditText mOldPwd;
	//旧密码是否明文显示
	private ImageView mOldPwdMode;
	// 用户输入的新密码
	private EditText mNewPwd;
	//新密码是否明文显示
	private ImageView mNewPwdMode;
	// 提交按钮
	private Button mSubmitBtn;

	/**
	 * Token seen when the screen was first created; it stays empty until onCreate assigns it and
	 * is the reference value for checkTokenValidity.
	 */
	private String mCurrentToken = "";

	//修改密码Dialog
	private Dialog changePasswordDialog;

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lm_activity_change_password);

		// On first creation the token is read from stored login data. On recreation the saved copy
		// is restored instead, so a login change made meanwhile is detected rather than silently
		// adopted.
		if(savedInstanceState == null) {
			UserData.LoginData loginData = UserData.getLoginData(this);
			mCurrentToken = loginData.strToken;
		}else{
			mCurrentToken = savedInstanceState.getString("currentToken", "");
			// The early return skips initView, so a finishing activity gets no views or listeners
			// wired.
			if(!checkTokenValidity()){
				return;
			}
		}

		initView();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// This key must match the one read back in onCreate.
		outState.putString("currentToken", mCurrentToken);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// This runs on every return to the foreground, so a login with another account made
		// elsewhere closes this screen.
		checkTokenValidity();
	}

	private boolean checkTokenValidity(){
		UserData.LoginData loginData = UserData.getLoginData(this);
		String localToken = loginData.strToken;
		// For example, a saved "abc" against a stored "xyz" finishes and returns false. An empty
		// stored token, as after the 99997 branch clears it, returns true, so the screen survives
		// while the login screen runs.
		if(!localToken.isEmpty() && !mCurrentToken.equals(localToken)){
			finish();
			return false;
		}

		return true;

	}

	/**
	 * 初始化界面控件
	 */
	private void initView(){
		mBack = (ImageView) findViewById(R.id.head_iv_back);
		mTitle = (TextView) findViewById(R.id.head_tv);
	    mTitle.setText(R.string.lm_change_password);
		mOldPwd = (EditText) findViewById(R.id.edt_old_pwd);
		mOldPwdMode = (ImageView)findViewById(R.id.iv_old_pwd_mode);
		mSubmitBtn = (Button)findViewById(R.id.btn_submit);
		mNewPwd = (EditText) findViewById(R.id.edt_new_pwd);
		mNewPwdMode = (ImageView)findViewById(R.id.iv_new_pwd_mode);

		// Both fields share one watcher, so each edit re-reads both fields before updating the
		// button.
		mOldPwd.addTextChangedListener(mTextWatcher);
		mNewPwd.addTextChangedListener(mTextWatcher);
		viewclickListener();
	}

	/**
	 * 控件点击监听方法
	 */
	private void viewclickListener() {

		//旧密码是否明文显示
        mOldPwdMode.setOnClickListener(new NoDoubleClickListener() {
	        @Override
	        protected void onNoDoubleClick(View v) {
		        // Toggles visibility for this field only, through the base-class helper, with its
		        // own mode icon.
		        setEdittextShowHide(mOldPwd,mOldPwdMode,0);
	        }
        });

		//新密码是否明文显示
        mNewPwdMode.setOnClickListener(new NoDoubleClickListener() {
	        @Override
	        protected void onNoDoubleClick(View v) {
		        setEdittextShowHide(mNewPwd,mNewPwdMode,0);
	        }
        });

		//返回按钮点击事件
		mBack.setOnClickListener(new NoDoubleClickListener(){
			@Override
			protected void onNoDoubleClick(View v) {
				//返回键被点击时，关闭这个界面
				finish();
			}
		});

		//提交按钮的点击
		mSubmitBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
				// Only the new password goes through testPassward; the old one is sent exactly as
				// typed.
				String newPwd = getEditTextData(mNewPwd);
				if (testPassward(newPwd)) {
					// The dialog is kept in a field so that both network callbacks can close it.
					changePasswordDialog = LoadingDialogUtils.createLoadingDialog(ChangePasswordActivity.this);
					checkLocalInfo();
				} else {
					Toast.makeText(ChangePasswordActivity.this, getResources().getString(R.string.lm_constant_error_password_number), Toast.LENGTH_SHORT).show();
				}
            }
        });
	}

	//检查本地信息
	private void checkLocalInfo() {
        // Location only selects which login screen opens on token expiry; the request itself is
        // the same either way.
        LocationPlace.LocationData mLocationData = LocationPlace.getLocation(this);
		if (mLocationData.locationWhere != null) {
			// "2" 表示国外
			if (mLocationData.locationWhere.equals("2")) {
				submitChangeToKop(false);
			} else {
				submitChangeToKop(true);
			}
		} else {
			// 所在地未知时按国内处理，与TransparentActivity一致
			submitChangeToKop(true);
		}
	}

	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			String modifyWritePassword = mOldPwd.getText().toString();
			String modifyPasswordVerifyNew = mNewPwd.getText().toString();
			// 测试是否高亮
			testBtnsSatetwo(modifyWritePassword, modifyPasswordVerifyNew,mSubmitBtn);

		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 95 matches the login screens started on token expiry. Their loginState is
		// relayed to this activity's caller and the screen closes.
		if (requestCode == 95 && resultCode == RESULT_OK) {
			String loginState = data.getStringExtra("loginState");

			Intent resultIntent = new Intent();
			resultIntent.putExtra("loginState", loginState);

			setResult(RESULT_OK, resultIntent);
			finish();
		}
	}


	/**
	 * 向服务器提交修改密码请求
	 */
	private void submitChangeToKop(final Boolean isChina) {
		UserData.LoginData loginData = UserData.getLoginData(this);
		// The user id is parsed to an int and turned back into a string for the request.
		int user_id = Integer.parseInt(loginData.strUserId);
		String token = loginData.strToken;

		HashMap<String, String> params = new HashMap<>();
		params.put("user_id", String.valueOf(user_id));
		params.put("token", token);
		params.put("device_id", GetPostObject.getDeviceId(this));
		params.put("old_pwd", getEditTextData(mOldPwd));
		params.put("new_pwd", getEditTextData(mNewPwd));

        MyOkHttpUtils.getInstance().postByQueue(this, "https://api.store.example:81/v1/user.renewpwd", params, ChangePasswordBean.class, new MyOkHttpUtils.GetTextCallback<ChangePasswordBean>() {
			@Override
			public void getText(ChangePasswordBean result) {
				LoadingDialogUtils.closeDialog(changePasswordDialog);
				// A code of 0 means success; every other code is handled as an error.
				if (result.getCode() != 0) {
					// 99997: token失效
					if(result.getCode()== 99997){
                        // Clearing the token makes checkTokenValidity see an empty stored token,
                        // so onResume does not close this screen before the login result arrives.
                        UserData.clearUserToken(ChangePasswordActivity.this);
						Toast.makeText(ChangePasswordActivity.this, getResources().getString(R.string.lm_token_invalid), Toast.LENGTH_LONG).show();
						if(isChina){
							Intent intentChina = new Intent(ChangePasswordActivity.this,LoginActivity.class);
							startActivityForResult(intentChina,95);
						}else {
							Intent intentForeign = new Intent(ChangePasswordActivity.this,ForeignLoginActivity.class);
							startActivityForResult(intentForeign,95);
						}
					}else {
						ServerReturnMessageHelper.showServerMessage(ChangePasswordActivity.this, result.getCode(), result.getMsg());
					}
				}else {
					// Success also shows the server's message, then closes without setting a
					// result.
					ServerReturnMessageHelper.showServerMessage(ChangePasswordActivity.this, result.getCode(), result.getMsg());
					ChangePasswordActivity.this.finish();
				}
			}

			@Override
			public void fail() {
				// The fields are left filled on network failure, so the user can press submit
				// again.
				LoadingDialogUtils.closeDialog(changePasswordDialog);
				Toast.makeText(ChangePasswordActivity.this, getResources().getString(R.string.lm_check_net), Toast.LENGTH_SHORT).show();
			}
		});


	}
}
