/*
 * Runs a phone-number sign-up screen. On creation it binds MapLocationService and also requests an
 * IP-based location, and both results are written into mMapCountry, which later adds location keys
 * to the sign-up request. A single text watcher enables the verify-code link once the phone number
 * passes testPhoneNumber. The register button posts phone, password and code to the sign-up
 * endpoint. After a successful sign-up the phone number is stored as the user name and, one second
 * later, returned to the caller as LAST_USER before the screen finishes.
 */
package com.dalmelia.learn.loginmodule;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmelia.learn.loginmodule.bean.Emailverify;
import com.dalmelia.learn.loginmodule.bean.IPMsg;
import com.dalmelia.learn.loginmodule.bean.Signup;
import com.dalmelia.learn.loginmodule.service.MapLocationService;
import com.dalmelia.learn.loginmodule.service.MapLocationService.MapData;
import com.dalmelia.learn.loginmodule.service.MapLocationService.MapDataBinder;
import com.dalmelia.learn.loginmodule.userdata.LocationPlace;
import com.dalmelia.learn.loginmodule.userdata.UserData;
import com.dalmelia.learn.loginmodule.userdata.UserData.LoginData;
import com.dalmelia.learn.loginmodule.utils.GetPostObject;
import com.dalmelia.learn.loginmodule.utils.LoadingDialogUtils;
import com.dalmelia.learn.loginmodule.utils.MyOkHttpUtils;
import com.dalmelia.learn.loginmodule.utils.MyOkHttpUtils.GetTextCallback;
import com.dalmelia.learn.loginmodule.utils.NoDoubleClickListener;
import com.dalmelia.learn.loginmodule.utils.ServerReturnMessageHelper;

import java.util.HashMap;

public class RegisterActivity extends MyBaseActivity {
	private ImageView mBack;
	private TextView mRegisterTitle;
	private Button mRegister;
	private EditText mUserPhoneNum, mVerifyCode;
	private EditText mPasswrod;
	private ImageView mPwdMode;
	private TextView mRequestVerifyCode;
	/**
	 * Set by the text watcher. It is true only while the typed phone number passes
	 * testPhoneNumber, and it gates the verify-code request.
	 */
	private boolean mGetPhoneNum = false;
	private Dialog mRegisterDialog;
	/**
	 * Location fields sent with sign-up: map_coordinates, province_id, city_id and, from the
	 * location service only, area_id. Whether this map is empty tells the IP lookup if the service
	 * has already answered.
	 */
	private HashMap<String, String> mMapCountry = new HashMap<String, String>();
	/**
	 * Opened on the same prefone.txt file that TransparentActivity writes regSource into before
	 * this screen can be reached.
	 */
	private SharedPreferences mPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lm_activity_register);
		initView();
		Intent intent = new Intent(RegisterActivity.this,
				MapLocationService.class);
		// The connection is kept in a field so onStop can unbind it.
		mBDlocationInfo = new BDlocationInfo();
		bindService(intent, mBDlocationInfo, Context.BIND_AUTO_CREATE);
		// Runs alongside the service binding, so the two can answer in either order. The IP
		// callback writes only into an empty map, while the service callback always overwrites, so
		// service data wins whenever it arrives.
		getLocationMsgFormIP(this);
	}

	private void getLocationMsgFormIP(Activity activity) {
		String SHA1value = GetPostObject.getSHA1(activity);
		String baiduKey = GetPostObject.getBaiduKeyValue(activity);
		String packageName = getPackageName();
		// The request carries the access key plus the value from GetPostObject.getSHA1 and the
		// package name, joined by a semicolon in the mcode parameter.
		String getURL = "https://api.map.baidu.com/location/ip?&ak=" + baiduKey + "&mcode="
				+ SHA1value + ";" + packageName;
		MyOkHttpUtils.getInstance().getByEnqueue(activity, getURL,
				IPMsg.class, new GetTextCallback<IPMsg>() {
					@Override
					public void getText(IPMsg result) {
						// IP-based location only fills in when no map location arrived yet
						if (result.getStatus() == 0
								&& mMapCountry != null && mMapCountry.isEmpty()) {
							// Point x comes first, so x 116.4 and y 39.9 give "116.4,39.9". No
							// area_id is set on this path.
							mMapCountry.put(
									"map_coordinates",
									result.getContent().getPoint().getX()
											+ "," + result.getContent().getPoint().getY());
							mMapCountry.put("province_id", result.getContent().getAddress_detail().getProvince());
							mMapCountry.put("city_id", result.getContent().getAddress_detail().getCity());
						}
					}

					// A failed lookup is ignored. Sign-up then goes out with whatever the service
					// supplied, or with no location keys at all.
					@Override
					public void fail() {
					}
				});
	}

	private void initView() {
		mPreferences = getSharedPreferences("prefone.txt", MODE_PRIVATE);
		mBack = (ImageView) findViewById(R.id.head_iv_back);
		mRegisterTitle = (TextView) findViewById(R.id.head_tv);
		mRegisterTitle.setText(R.string.lm_register);

		mUserPhoneNum = (EditText) findViewById(R.id.edt_user_phone_number);
		mVerifyCode = (EditText) findViewById(R.id.edt_verify_code);
		mRequestVerifyCode = (TextView) findViewById(R.id.tv_request_verify_code);
		mPasswrod = (EditText) findViewById(R.id.edt_set_pwd);
		mPwdMode = (ImageView) findViewById(R.id.iv_pwd_mode);
		mRegister = (Button) findViewById(R.id.btn_register);
		// One watcher serves all three fields because afterTextChanged re-reads every field rather
		// than only the edited one.
		mUserPhoneNum.addTextChangedListener(mTextWatcher);
		mPasswrod.addTextChangedListener(mTextWatcher);
		mVerifyCode.addTextChangedListener(mTextWatcher);
		viewlistener();
	}

	private void viewlistener() {
		mBack.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				finish();
			}
		});
		mRegister.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				// The phone number is checked before the password, so with both invalid only the
				// phone-number toast appears. The loading dialog is created only when both checks
				// pass, and either sign-up callback closes it.
				if (testPhoneNumber(getEditTextData(mUserPhoneNum))) {
					if (testPassward(getEditTextData(mPasswrod))) {
						mRegisterDialog = LoadingDialogUtils
								.createLoadingDialog(RegisterActivity.this);
						getDataFromInternet();
					} else {
						Toast.makeText(
								RegisterActivity.this,
								getResources()
										.getString(
												R.string.lm_constant_error_password_number),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(
							RegisterActivity.this,
							getResources().getString(
									R.string.lm_constant_error_photo_number),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		mPwdMode.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				setEdittextShowHide(mPasswrod, mPwdMode, 0);
			}
		});
		mRequestVerifyCode.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				// Clicks are ignored until the watcher has seen a valid phone number. The
				// countdown starts before the request, so the link stays blocked while it is in
				// flight. Both failure paths cancel the countdown so the user can ask again at
				// once.
				if (mGetPhoneNum) {
					myCountsTimeDown(mRequestVerifyCode);
					getVerifyCode();
				}
			}

			private void getVerifyCode() {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("mobile", getEditTextData(mUserPhoneNum));
				map.put("type", "reg");
				map.put("device_type", "android");
				MyOkHttpUtils.getInstance().postByQueue(
						RegisterActivity.this,
						"https://api.store.example:81/v1/user.mobileverify",
						map, Emailverify.class, new GetTextCallback<Emailverify>() {
							@Override
							public void getText(Emailverify result) {
								// A non-zero code means the server refused, so the countdown is
								// stopped. The server message is shown in either case.
								if (result.getCode() != 0) {
									myCountSTimeCancle(mRequestVerifyCode);
									ServerReturnMessageHelper
											.showServerMessage(
													RegisterActivity.this,
													result.getCode(),
													result.getMsg());
								} else {
									ServerReturnMessageHelper
											.showServerMessage(
													RegisterActivity.this,
													result.getCode(),
													result.getMsg());
								}

							}

							@Override
							public void fail() {
								myCountSTimeCancle(mRequestVerifyCode);
								Toast.makeText(
										RegisterActivity.this,
										getResources()
												.getString(
														R.string.lm_check_net),
										Toast.LENGTH_SHORT).show();

							}
						});
			}
		});
	}

	private void getDataFromInternet() {
		HashMap<String, String> map = new HashMap<String, String>();
		// General fields go in first, so the location map and the explicit fields put afterwards
		// replace any key of the same name.
		map.putAll(GetPostObject.getInstance(RegisterActivity.this)
				.getGeneralMap());
		String regSource = mPreferences.getString("regSource", "");
		// Only the country part of the current locale is sent, for example "US" for en_US.
		String application_language = RegisterActivity.this.getResources()
				.getConfiguration().locale.getCountry();
		map.putAll(mMapCountry);
		map.put("application_language", application_language);
		map.put("reg_source", regSource);
		map.put("mobile", getEditTextData(mUserPhoneNum));
		map.put("pwd", getEditTextData(mPasswrod));
		map.put("verify_code", getEditTextData(mVerifyCode));

		MyOkHttpUtils.getInstance().postByQueue(RegisterActivity.this,
				"https://api.store.example:81/v1/user.signup_v", map,
				Signup.class, new GetTextCallback<Signup>() {
					@Override
					public void getText(Signup result) {
						// Closed before branching, so the dialog is gone on every response.
						LoadingDialogUtils.closeDialog(mRegisterDialog);
						if (result.getCode() != 0) {
							ServerReturnMessageHelper.showServerMessage(
									RegisterActivity.this, result.getCode(),
									result.getMsg());
						} else {
							ServerReturnMessageHelper.showServerMessage(
									RegisterActivity.this, result.getCode(),
									result.getMsg());
							// On success the phone number is saved and the register and back
							// controls are disabled. Message 1 then finishes the screen after 1000
							// ms.
							SaveUseMessage();
							mRegister.setEnabled(false);
							mBack.setClickable(false);
							// mHandler is null after onDestroy, so a response arriving after the
							// screen is gone schedules nothing.
							if (mHandler != null) {
								mHandler.sendEmptyMessageDelayed(1, 1000);
							}
						}
					}

					@Override
					public void fail() {
						LoadingDialogUtils.closeDialog(mRegisterDialog);
						Toast.makeText(
								RegisterActivity.this,
								getResources()
										.getString(R.string.lm_check_net),
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void SaveUseMessage() {
		// Keeps the stored user id and token and replaces only the user name with the phone number
		// just registered.
		LoginData ld = UserData.getLoginData(this);
		UserData.setLoginData(this, ld.strUserId,
				getEditTextData(mUserPhoneNum), ld.strToken);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Nulling the connection after unbinding keeps a second onStop from unbinding it again.
		if (mBDlocationInfo != null) {
			unbindService(mBDlocationInfo);
			mBDlocationInfo = null;
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 3:
				myCountSTimeCancle(mRequestVerifyCode);
				Toast.makeText(
						RegisterActivity.this,
						getResources().getString(
								R.string.lm_check_net), Toast.LENGTH_SHORT)
						.show();
				break;
			// Sent 1000 ms after a successful sign-up. It hands the registered phone number back
			// as LAST_USER with RESULT_OK and closes the screen.
			case 1: {
				Intent intent = new Intent();
				intent.putExtra("LAST_USER", getEditTextData(mUserPhoneNum));
				setResult(RESULT_OK, intent);
				finish();
				break;
			}
			default:
				break;
			}
		}
	};

	class BDlocationInfo implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			MapLocationService.MapDataBinder binder = (MapDataBinder) service;
			binder.setMapData(new MapData() {
				@Override
				public void getMapData(double latitude, double longitude,
						String province, String district, String countryCode,
						String country, String cityCode, String city) {
					Log.d("baidu", latitude + "    " + longitude + "    "
							+ province + "  " + district);
					if (mMapCountry != null) {
						// Longitude comes first, so latitude 39.9 and longitude 116.4 give
						// "116.4,39.9", the same order as the IP path.
						mMapCountry.put("map_coordinates", longitude + ","
								+ latitude);
						mMapCountry.put("province_id", province);
						mMapCountry.put("city_id", city);
						mMapCountry.put("area_id", district);
					}
				}

				@Override
				public void getInOrForeign(int localPlace) {
					// Zero is never passed to LocationPlace.setLocation. Any other value is stored
					// as its decimal text.
					if (localPlace != 0) {
						LocationPlace.setLocation(RegisterActivity.this,
								String.valueOf(localPlace));
					}
				}
			});
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mHandler != null) {
			// Removing pending message 1 stops a delayed finish from running on a destroyed
			// activity. The null tells the sign-up callback that the handler is gone.
			mHandler.removeMessages(1);
			mHandler = null;
		}
	}

	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			String userPhoneNum = mUserPhoneNum.getText().toString();
			String registerPwd = mPasswrod.getText().toString();
			String registerVerifyCode = mVerifyCode.getText().toString();

			// The link text turns black for a valid phone number and grey otherwise, matching the
			// mGetPhoneNum flag set alongside it.
			if (testPhoneNumber(userPhoneNum)) {
				mRequestVerifyCode.setTextColor(Color.BLACK);
				mGetPhoneNum = true;
			} else {
				mRequestVerifyCode.setTextColor(Color.GRAY);
				mGetPhoneNum = false;
			}

			testBtnsSatethree(userPhoneNum, registerPwd, registerVerifyCode,
					mRegister);
		}

	};

	/**
	 * Assigned in onCreate and set back to null in onStop after unbinding.
	 */
	private BDlocationInfo mBDlocationInfo;
}
