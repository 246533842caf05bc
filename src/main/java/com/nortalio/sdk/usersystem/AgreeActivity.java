/*
 * Shows a license agreement screen whose agree button records consent and re-runs SDK setup, while
 * the decline button only shows a toast. Both texts start from values held by the GBSdkAPI and
 * GBHttpHelper singletons, and doBroadcast re-reads the helper's fields so the texts can be
 * refreshed later. While resumed, a GBBroadcastReceiver registered for the "GetAgreebook" action
 * is given this activity through put.
 */
package com.nortalio.sdk.usersystem;

import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.nortalio.sdk.R;
import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.http.GBHttpHelper;
import com.nortalio.sdk.other.GBBroadcastReceiver;
import com.nortalio.sdk.util.CustomerToast;

public class AgreeActivity extends BaseActivity implements OnClickListener {
	Button btn_no_agree;
	Button btn_agree;
	TextView  agreebook1, agreebook2;
	private IntentFilter intentFilter;
	private GBBroadcastReceiver myBroadcastReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_agree_license);
		Log.d("CH_log", "進入AgreeActivity");
		btn_no_agree = (Button) findViewById(R.id.btn_no_agree);
		btn_agree = (Button) findViewById(R.id.btn_agree);
		btn_no_agree.setOnClickListener(this);
		btn_agree.setOnClickListener(this);
		agreebook1 = (TextView) findViewById(R.id.textView_agree_book_1);
		agreebook2 = (TextView) findViewById(R.id.textView_agree_book_2);
		Log.d("CH_log", "GBSdkAPI.getInstance().target : " + GBSdkAPI.getInstance().target);
		
			// agreebook1 starts with the SDK's default text, and the helper's text replaces it
			// only when non-null. agreebook2 has no default here, so it keeps its layout text
			// until the helper has one.
			agreebook1.setText(GBSdkAPI.getInstance().getAgreebook1());
			if(GBHttpHelper.getInstance().agreeBook1 != null){
				Log.d("CH_log", "agreebook1.setText");
				agreebook1.setText(GBHttpHelper.getInstance().agreeBook1);
			}
			if(GBHttpHelper.getInstance().agreeBook2 != null){
				Log.d("CH_log", "agreebook2.setText");
				agreebook2.setText(GBHttpHelper.getInstance().agreeBook2);
			}
	}
	GBHttpHelper httpHelper;
	GBSdkAPI gbSdkAPI;
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_agree) {
			SharedPreferences pref = getSharedPreferences("GBDemo", MODE_PRIVATE);
			// commit() writes synchronously, so the "user_agree" flag is stored before init runs
			// and the activity finishes.
			pref.edit().putBoolean("user_agree", true).commit();
			gbSdkAPI = GBSdkAPI.getInstance();
			// init is called again with the arguments the singleton already holds, replaying the
			// same configuration now that consent is recorded.
			gbSdkAPI.init(gbSdkAPI.mActivity, gbSdkAPI.mClientId, gbSdkAPI.mClientSecret, gbSdkAPI.gameCode,
					gbSdkAPI.payKey, gbSdkAPI.target, gbSdkAPI.isGoogleMode);
			finish();
		} else if (id == R.id.btn_no_agree) {
			 // Declining leaves this screen open; only agreeing finishes it.
			 CustomerToast.showToast(this, "玩家須同意後才可進行遊戲");
		}

	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.d("CH_log", "AgreeActivity onResume");
		// A new receiver is created and registered on each resume and unregistered in onPause, so
		// every registration is paired with one removal.
		intentFilter = new IntentFilter();
		intentFilter.addAction("GetAgreebook");
		myBroadcastReceiver = new GBBroadcastReceiver();
		AgreeActivity.this.registerReceiver(myBroadcastReceiver, intentFilter);
		myBroadcastReceiver.put(this);		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.d("CH_log", "AgreeActivity onPause");
		AgreeActivity.this.unregisterReceiver(myBroadcastReceiver);
	}
	
	/**
	 * Uses the same null checks as onCreate, so a field that is still null never blanks a text
	 * already shown.
	 */
	public void doBroadcast() {
if(GBHttpHelper.getInstance().agreeBook1 != null){
Log.d("CH_log", "agreebook1.setText2");
	agreebook1.setText(GBHttpHelper.getInstance().agreeBook1);
}
if(GBHttpHelper.getInstance().agreeBook2 != null){
Log.d("CH_log", "agreebook2.setText2");
	agreebook2.setText(GBHttpHelper.getInstance().agreeBook2);
}
		
	}
	
}
