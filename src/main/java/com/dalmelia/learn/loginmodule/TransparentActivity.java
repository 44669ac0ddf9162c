/*
 * Decides which login screen to open and relays its outcome to the caller as a loginState extra.
 * On first creation it saves the caller's orientation and regSource into prefone.txt. If the
 * stored checkbox state is "checkedds" it returns "0" at once; otherwise it works out the region,
 * using a stored "1" or "2" directly or else binding MapLocationService and giving it three
 * seconds to report. With the region settled, a stored token is checked with the server, and an
 * unexpired token or a failed request returns "1" without any login screen. Other outcomes open
 * LoginActivity or ForeignLoginActivity for a result.
 */
package com.dalmelia.learn.loginmodule;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.dalmelia.learn.loginmodule.bean.Validation_verification;
import com.dalmelia.learn.loginmodule.foreign.ForeignLoginActivity;
import com.dalmelia.learn.loginmodule.service.MapLocationService;
import com.dalmelia.learn.loginmodule.service.MapLocationService.MapData;
import com.dalmelia.learn.loginmodule.service.MapLocationService.MapDataBinder;
import com.dalmelia.learn.loginmodule.userdata.LocationPlace;
import com.dalmelia.learn.loginmodule.userdata.LocationPlace.LocationData;
import com.dalmelia.learn.loginmodule.userdata.UserData;
import com.dalmelia.learn.loginmodule.userdata.UserData.LoginData;
import com.dalmelia.learn.loginmodule.utils.GetPostObject;
import com.dalmelia.learn.loginmodule.utils.LoadingDialogUtils;
import com.dalmelia.learn.loginmodule.utils.MyOkHttpUtils;
import com.dalmelia.learn.loginmodule.utils.MyOkHttpUtils.GetTextCallback;

import java.util.HashMap;

/**
 * 位置信息获取，国内登录界面和国外登录界面通过此界面跳转
 *
 */
public class TransparentActivity extends Activity 
{
	private static final String LOGIN_RESULT = "loginState";
	private static final int APP_SKIP_TO_LGOIN = 12;
	private static final int APP_SKIP_TO_FOREIGN_LOGIN = 13;
	/**
	 * Stays 0 while the region is unknown, otherwise holds the value from LocationPlace or the
	 * location service. A value of 2 opens ForeignLoginActivity, while 0 and 1 open LoginActivity.
	 */
	private int mSkipToWhere = 0;
	private Dialog mTransparentDialog;
	private SharedPreferences mPreferences;
	private Editor mEditor;
	private BDlocationInfo mLocationInfo;
	/**
	 * True only when this activity bound the service, so onStop unbinds only a connection it made.
	 */
	private boolean mIsServiceBind = false;
	/**
	 * Guards skipToWhichAct so that a single login screen is started even if both the timeout and
	 * the service callback reach it.
	 */
	private boolean mIsGoToAct = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lm_activity_transparent);
		// The routing runs only on a fresh start. When the activity is recreated from saved state
		// this block is skipped and the preference fields stay unset.
		if (savedInstanceState == null) 
		{
			LocationData ld = LocationPlace.getLocation(TransparentActivity.this);

			mPreferences = getSharedPreferences("prefone.txt", MODE_PRIVATE);
			mEditor = mPreferences.edit();
			Bundle bundle = getIntent().getBundleExtra("bundle");
			String str = bundle.getString("orientation");
			String reg_source = bundle.getString("regSource");
			// commit writes synchronously, so both values are stored before any login screen is
			// opened.
			mEditor.putString("orientation", str);
			mEditor.putString("regSource", reg_source);
			mEditor.commit();
			if(LocationPlace.getCheckBoxState(TransparentActivity.this).mCheckBoxState.equals("checkedds"))
			{
				Intent i1 = new Intent();
				i1.putExtra(LOGIN_RESULT, "0");
				setResult(RESULT_OK, i1);
				finish();
			}else {
				loginProcess(ld);
			}
		}

	}

	private void loginProcess(LocationData ld)
	{
		if(ld.locationWhere != null){
			String testString = ld.locationWhere;
			// Only "1" and "2" are accepted. Any other stored text leaves mSkipToWhere at 0, which
			// leads to a location lookup.
			if (testString.equals("1") || testString.equals("2")) 
			{
				mSkipToWhere = Integer.parseInt(testString);
			}
		}
		// The dialog is closed by whichever path ends the wait: a token-check callback, the
		// timeout handler, or skipToWhichAct.
		mTransparentDialog = LoadingDialogUtils.createLoadingDialog(TransparentActivity.this);
		if (mSkipToWhere != 0) 
		{
			if (testIsHaveToken()) 
			{
				testIsTokenEffect();
			}else{
				skipToWhichAct();
			}
		}else {
			// location unknown: wait for the location service, or fall back after 3 seconds
			mIsServiceBind = true;
			Intent intent = new Intent(TransparentActivity.this,MapLocationService.class);
			mLocationInfo = new BDlocationInfo();
			bindService(intent, mLocationInfo, Context.BIND_AUTO_CREATE);
			// The service answering first cancels message 1 in getInOrForeign. Otherwise the
			// handler continues with mSkipToWhere still 0.
			mHandler.sendEmptyMessageDelayed(1, 3000);
		}

	}
	private void skipToWhichAct() 
	{
		LoadingDialogUtils.closeDialog(mTransparentDialog);
		if (!mIsGoToAct) 
		{
			mIsGoToAct = true;
			switch (mSkipToWhere) 
			{
			case 0:
				Intent intent0 = new Intent(TransparentActivity.this,LoginActivity.class);
				startActivityForResult(intent0, APP_SKIP_TO_LGOIN);
				break;
				case 1:
					Intent intent1 = new Intent(TransparentActivity.this,LoginActivity.class);
					startActivityForResult(intent1, APP_SKIP_TO_LGOIN);
				break;
			case 2:
				Intent intent2 = new Intent(TransparentActivity.this,ForeignLoginActivity.class);
				startActivityForResult(intent2, APP_SKIP_TO_FOREIGN_LOGIN);
				break;

			default:
				break;
			}
		}
	}

	private void testIsTokenEffect() 
	{
		LoginData ld = UserData.getLoginData(TransparentActivity.this);
		int user_id = Integer.parseInt(ld.strUserId);
		String token = ld.strToken;

		HashMap<String, String> map1 = new HashMap<String, String>();
		map1.put("user_id", String.valueOf(user_id));
		map1.put("token", token);
		map1.put("device_id", GetPostObject.getDeviceId(TransparentActivity.this));

		MyOkHttpUtils.getInstance().postByQueue(TransparentActivity.this, "https://api.store.example:81/v1/user.validation_verification", map1, Validation_verification.class,
				new GetTextCallback<Validation_verification>() 
				{

					@Override
					public void getText(Validation_verification result) 
					{
						LoadingDialogUtils.closeDialog(mTransparentDialog);
						// Code 0 with is_expire 0 returns "1". A non-zero code other than 99997
						// opens a login screen and keeps the token. Code 0 with a non-zero
						// is_expire, or code 99997, clears the stored token before opening a login
						// screen.
						if (result.getCode() != 0 && result.getCode() != 99997) 
						{
							skipToWhichAct();
						}else if (result.getCode() == 0 && result.getData().getIs_expire() == 0) 
						{
							Intent intent = new Intent();
							intent.putExtra(LOGIN_RESULT, "1");
							setResult(RESULT_OK, intent);
							finish();	
						}else {
							LoginData ld = UserData.getLoginData(TransparentActivity.this);
							ld.strToken = "";
							UserData.setLoginData(TransparentActivity.this, ld.strUserId,ld.strUserName,ld.strToken);
							skipToWhichAct();
						}
					}
					@Override
					public void fail() 
					{
						// A failed request is handled like a valid token: loginState "1" is
						// returned without showing a login screen.
						LoadingDialogUtils.closeDialog(mTransparentDialog);
						Intent intent = new Intent();
						intent.putExtra(LOGIN_RESULT, "1");
						setResult(RESULT_OK, intent);
						finish();	
					}
				});
	}
	private boolean testIsHaveToken() 
	{
		LoginData ld = UserData.getLoginData(TransparentActivity.this);
		String token = ld.strToken;
		Log.e("file_notfound", "token present ==  "+ (token != null && !token.equals("")));
		if (token.equals("")) 
		{
			return false;
		}else {
			return true;
		}
	}
	@Override
	protected void onStop()
	{
		super.onStop();
		if (mLocationInfo != null && mIsServiceBind) 
		{
			unbindService(mLocationInfo);
			mLocationInfo = null;
		}
	}
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
			// Fires 3000 ms after binding when the service has not reported a region. Routing goes
			// on with mSkipToWhere at 0, so without a valid token LoginActivity is opened.
			case 1:
				Log.d("tmd", "handleMessage");
				LoadingDialogUtils.closeDialog(mTransparentDialog);
				if (testIsHaveToken()) 
				{
					testIsTokenEffect();
				}else {
					skipToWhichAct();
				}
				break;

			default:
				break;
			}
		};
	};

	class BDlocationInfo implements ServiceConnection
	{

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) 
		{
			MapDataBinder binder = (MapDataBinder) service;
			binder.setMapData(new MapData() 
			{
				@Override
				public void getMapData(double latitude, double longitude,
						String province, String district, String countryCode,
						String country, String cityCode, String city) {
					Log.d("baidu", latitude + "    " + longitude + "    "+ province + "  " + district );

				}

				@Override
				public void getInOrForeign(int localPlace) 
				{
					// Cancels the pending timeout, so the fallback path does not run after this
					// region has been decided.
					mHandler.removeMessages(1);
					Log.d("tmd", "getInOrForeign");
					mSkipToWhere = localPlace;
					if (mSkipToWhere!=0) 
					{
						// Only a non-zero region is passed to LocationPlace.setLocation.
						LocationPlace.setLocation(TransparentActivity.this,String.valueOf(mSkipToWhere));
					}
					if (testIsHaveToken()) 
					{
						testIsTokenEffect();
					}else {
						skipToWhichAct();
					}
				}
			});
		}

		@Override
		public void onServiceDisconnected(ComponentName name) 
		{

		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Both login screens are relayed the same way: RESULT_OK forwards their loginState, and
		// result code 102 returns "0". Other result codes set no result and do not finish this
		// activity.
		switch (requestCode) 
		{
		case APP_SKIP_TO_LGOIN:
			if (resultCode == RESULT_OK) 
			{
				String str = data.getStringExtra(LOGIN_RESULT);
				Intent i1 = new Intent();
				i1.putExtra(LOGIN_RESULT, str);
				setResult(RESULT_OK, i1);
				finish();
			}
			if (resultCode == 102) 
			{
				Intent intent = new Intent();
				intent.putExtra(LOGIN_RESULT, "0");
				setResult(RESULT_OK, intent);
				finish();
			}
			break;

		case APP_SKIP_TO_FOREIGN_LOGIN:
			if (resultCode == RESULT_OK) 
			{
				String strForeign = data.getStringExtra(LOGIN_RESULT);
				Intent iForeign = new Intent();
				iForeign.putExtra(LOGIN_RESULT, strForeign);
				setResult(RESULT_OK, iForeign);
				finish();
			}
			if (resultCode == 102) 
			{
				Intent intent = new Intent();
				intent.putExtra(LOGIN_RESULT, "0");
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
			
		default:
			break;
		}
	}
}
