/*
 * Hosts the payment screen: it binds to the Play in-app billing service, shows the pay fragment
 * built from the launching intent's extras, and routes purchase results back to the GooglePay
 * helper. onCreate binds the service and places the fragment, the connection callbacks keep
 * mService current, and onDestroy releases the GooglePay helper and the binding. onActivityResult
 * closes the screen after the Play services resolution request and, for the billing request code,
 * stores the signed purchase data before giving the result to the helper. The back key and back
 * press are swallowed, so back does not close this screen.
 */
package com.nortalio.sdk.payment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;

import com.android.vending.billing.IInAppBillingService;
import com.facebook.appevents.AppEventsLogger;
import com.nortalio.sdk.usersystem.BaseActivity;
import com.nortalio.sdk.util.CustomerToast;
import com.nortalio.sdk.util.ResourceUtil;
import com.nortalio.sdk.util.ShareFileUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NortalioPayActivity extends BaseActivity {
	private FragmentManager mFragmentManager;
	/**
	 * Set by mServiceConn when the billing service connects and cleared when it disconnects, so it
	 * stays null until the asynchronous bind completes.
	 */
	IInAppBillingService mService;
	private AppEventsLogger logger;
	ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = IInAppBillingService.Stub.asInterface(service);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFragmentManager = getSupportFragmentManager();
		setContentView(ResourceUtil.getLayoutId(this, "nortalio_activity_pay"));
		Intent serviceIntent = new Intent(
				"com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// Binding is asynchronous: mService is not usable right after this call, only after
		// onServiceConnected runs.
		bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
		Bundle bundle = getIntent().getExtras();
		// The intent extras are passed unchanged as the fragment's arguments, so they must carry
		// the keys the fragment reads.
		replaceFragment(NortalioPayFragment.getInstance(bundle));
		logger = AppEventsLogger.newLogger(this);

	}

	private void replaceFragment(Fragment fragment) {
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		ft.replace(ResourceUtil.getId(this, "nortalio_details"), fragment);
		// commitAllowingStateLoss lets the replace go through even if the activity state has
		// already been saved.
		ft.commitAllowingStateLoss();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.d("CH_log", "onActivityResult");
		Log.d("CH_log", "onActivityResult resultCode:" + resultCode);
		// Any return from the Play services error dialog shows a toast and closes the screen,
		// whatever resultCode is.
		if (requestCode == NortalioPayFragment.PLAY_SERVICES_RESOLUTION_REQUEST) {
			CustomerToast
					.showToast(
							NortalioPayActivity.this,
							ResourceUtil.getStringId(NortalioPayActivity.this,
									"please_install_google_service"));
			finish();
		}
		Log.v("verify", "requestCode========" + requestCode);
		// Only request code RC_REQUEST is handled, and only while a helper exists.
		if (GooglePay.getInStance().mHelper != null && requestCode == GooglePay.RC_REQUEST) {
			Log.v("verify",
					"GooglePay.getInStance().mHelper" + requestCode);
			// The billing service returns the signature and the raw purchase JSON as separate
			// extras on the result intent.
			String datasign = data.getStringExtra("INAPP_DATA_SIGNATURE");
			String purchase = data.getStringExtra("INAPP_PURCHASE_DATA");
			// A null signature means no purchase data came back (not paid): the helper still gets the
			// result, so its listener reports the failed purchase, then the screen closes.
			if (datasign != null) {
				try {
					JSONObject json = new JSONObject(purchase);
					String productId = json.getString("productId");
					Log.d("productId", productId);
					// Keep the purchase data and its signature in shared preferences
					Map<String,String> param=new HashMap<String, String>();
					param.put("datasign", datasign);
					param.put(" purchase", purchase);
					ShareFileUtil.setSharedPreference(this, param);
					// Pass on the activity result to the helper for handling
					if (!GooglePay.getInStance().mHelper.handleActivityResult(
							requestCode, resultCode, data)) {
						Log.d("CH_log", "GooglePay requestCode" + requestCode);
						// Falls back to the default handling when the helper does not consume the
						// result.
						super.onActivityResult(requestCode, resultCode, data);
					}
				} catch (Exception e) {
				}
			} else {
				GooglePay.getInStance().mHelper.handleActivityResult(requestCode, resultCode, data);
				finish();
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		GooglePay.getInStance().onDestroy();
		// Unbinding happens only while the service is connected, because mService is cleared on
		// disconnect.
		if (mService != null) {
			unbindService(mServiceConn);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("CH_log", "keyCode:" + keyCode);
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Returning false without calling super leaves the back key unhandled here, so it does
			// not start the default back handling.
			return false;

		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onBackPressed() {
		Log.d("CH_log", "NortalioPayActivity onBackPressed");
	}

}
