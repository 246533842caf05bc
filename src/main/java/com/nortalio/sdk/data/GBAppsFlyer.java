/*
 * Reports game and account milestones to the AppsFlyer analytics library through one shared
 * instance bound to the first Activity passed to getIntance. init reads the AppsFlyer key from the
 * manifest meta-data, starts tracking and registers a listener that only logs attribution results.
 * The other methods build event maps from GBStatisticsParames or fixed names and pass them to
 * AppsFlyerLib.trackEvent, while onPause and onResume forward lifecycle changes. The userid field
 * is shared state: login and enter-game calls refresh it from GBHttpHelper, while pay, create-role
 * and upgrade events send whatever value it last held. The six numbered events fire once per
 * install, guarded by per-event SharedPreferences flags, and are also reported to GBHttpHelper.
 */
package com.nortalio.sdk.data;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.DebugLogQueue;
import com.nortalio.sdk.http.GBHttpHelper;
import com.nortalio.sdk.log.GBLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GBAppsFlyer {

	public static final String LOG_TAG = "GBStatisticsAppsFlyer";
	/**
	 * Static, so every method works against the Activity captured on the first getIntance call; it
	 * is null until that call runs.
	 */
	private static Activity activity;
	private static GBAppsFlyer instance;

	private GBAppsFlyer() {
	}

	/**
	 * Lazily creates the singleton under the class lock; the context argument is stored only on
	 * the first call, so later calls with a different Activity still return an instance tied to
	 * the first one.
	 */
	public synchronized static GBAppsFlyer getIntance(Activity context) {
		if (instance == null) {
			instance = new GBAppsFlyer();
			activity = context;
		}
		return instance;
	}

	public void init() {
		// Any failure here, such as the null Bundle returned when the manifest declares no
		// meta-data, is printed and swallowed, so sendTracking may be skipped while the conversion
		// listener below is still registered.
		try {
			ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle bundle = appInfo.metaData;
			String appsFlyerKey = bundle.getString("APPSFLYER_KEY");
			AppsFlyerLib.setAppsFlyerKey(appsFlyerKey);
			AppsFlyerLib.sendTracking(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The callbacks only write to the log; no attribution data is stored or handed to other
		// methods.
		AppsFlyerLib.registerConversionListener(activity, new AppsFlyerConversionListener() {

			@Override
			public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
				DebugLogQueue.getInstance().push("\nGot conversion data from server");
				// Each key is logged with its value as "attribute: key = value" under LOG_TAG.
				Iterator<String> it = conversionData.keySet().iterator();
				while (it.hasNext()) {
					String attributeName = it.next();
					Log.d(LOG_TAG, "attribute: " + attributeName + " = " + conversionData.get(attributeName));
				}
			}

			@Override
			public void onInstallConversionFailure(String errorMessage) {
				Log.d(LOG_TAG, "error getting conversion data: " + errorMessage);
			}

			@Override
			public void onAppOpenAttribution(Map<String, String> attributionData) {
				printMap(attributionData);
			}

			@Override
			public void onAttributionFailure(String errorMessage) {
				Log.d(LOG_TAG, "error onAttributionFailure : " + errorMessage);
			}

			private void printMap(Map<String, String> map) {
				Iterator<String> it = map.keySet().iterator();
				while (it.hasNext()) {
					String attributeName = it.next();
					Log.d(LOG_TAG, attributeName + "=" + map.get(attributeName));
				}
			}

		});
	}

	
	/**
	 * Starts empty and is overwritten from GBHttpHelper by doTjLogin, doGBFirstLogin and
	 * doEnterGame; doTjPay, doTjCreateRole and doTjUpgrade read it without refreshing, so they
	 * send an empty id until one of those has run.
	 */
	public String userid="";
	/**
	 * Forward the host Activity's pause and resume to AppsFlyer so session tracking follows the
	 * captured Activity.
	 */
	public void onPause() {
		AppsFlyerLib.onActivityPause(activity);
	}

	public void onResume() {
		AppsFlyerLib.onActivityResume(activity);
	}


	/**
	 * Refreshes userid from GBHttpHelper before sending a LOGIN event, with the login type as
	 * content type.
	 */
	public void doTjLogin(GBStatisticsParames statisticsData) {
		String loginType = statisticsData.getLoginType();
		String serverId = statisticsData.getServerId();
		userid = GBHttpHelper.getInstance().userId;	
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put(AFInAppEventParameterName.CUSTOMER_USER_ID, userid);
		eventValue.put(AFInAppEventParameterName.CONTENT_TYPE, loginType);
		AppsFlyerLib.trackEvent(activity, AFInAppEventType.LOGIN, eventValue);
	}
	
	/**
	 * Sends the same LOGIN event as doTjLogin but with an empty content type.
	 */
	public void doGBFirstLogin(int type){
		userid = GBHttpHelper.getInstance().userId;	
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put(AFInAppEventParameterName.CUSTOMER_USER_ID, userid);
		eventValue.put(AFInAppEventParameterName.CONTENT_TYPE, "");
		AppsFlyerLib.trackEvent(activity, AFInAppEventType.LOGIN, eventValue);
	}

	public void doTjPay(GBStatisticsParames statisticsData) {
		GBLog.i(statisticsData.toString());
		String orderId = statisticsData.getPayOrderNumber();
		int amount = statisticsData.getPayAmount();
		// Defaults apply only when the params leave a field unset: a null currency becomes YEN, a
		// null payment type becomes GooglePay, and a product count of 0 becomes 1, so productNum 3
		// sends quantity 3 while 0 sends 1.
		String currency = "YEN";
		if (statisticsData.getCurrencyType() != null) {
			currency = statisticsData.getCurrencyType();
		}

		String payWay = "GooglePay";
		if (statisticsData.getPaymentType() != null) {
			payWay = statisticsData.getPaymentType();
		}

		int quantity = 1;
		if (statisticsData.getProductNum() != 0) {
			quantity = statisticsData.getProductNum();
		}

		String itemId = statisticsData.getProductId();
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put(AFInAppEventParameterName.RECEIPT_ID, orderId);
		eventValue.put(AFInAppEventParameterName.CONTENT_TYPE, payWay);
		// amount goes out as an int PRICE, and userid is the value stored by the last login or
		// enter-game call.
		eventValue.put(AFInAppEventParameterName.PRICE, amount);
		eventValue.put(AFInAppEventParameterName.CUSTOMER_USER_ID, userid);
		eventValue.put(AFInAppEventParameterName.CONTENT_ID, itemId);
		eventValue.put(AFInAppEventParameterName.QUANTITY, quantity);
		eventValue.put(AFInAppEventParameterName.CURRENCY, currency);
		AppsFlyerLib.trackEvent(activity, AFInAppEventType.PURCHASE, eventValue);
	}

	public void doGBCreateRole() {
		// Uses the same event name as doTjCreateRole but with no parameters.
		AppsFlyerLib.trackEvent(activity, "af_creat_role", null);
	}
	
	
	/**
	 * 達成指定等級事件。
	 */
	public void doGBAchievedLevel(String level) {
		// The level is appended to the event name, so level "10" sends af_level_achieved_10 and
		// each level becomes a separate event.
		AppsFlyerLib.trackEvent(activity, "af_level_achieved_"+level, null);
	}
	
	/**
	 * 達成指定新增人數事件。
	 */
	public void doGBAchievedApp() {
		AppsFlyerLib.trackEvent(activity, "af_achieved_app", null);
	}
	
	public void doGBFirstUserType(String typeStr) {
		// Two events per call: one named by the type string, for example af_first_user_type_guest
		// for typeStr "guest", and one common event sent for every type.
		AppsFlyerLib.trackEvent(activity, "af_first_user_type_"+typeStr, null);
		AppsFlyerLib.trackEvent(activity, "af_first_all_user_type", null);
	}

	public void doGBPurchase(String orderId, int revenue) {
		// Here the order id goes in CONTENT_ID and the amount in REVENUE with currency fixed to
		// TWD, unlike doTjPay, which uses RECEIPT_ID and PRICE.
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put(AFInAppEventParameterName.CONTENT_ID, orderId);
		eventValue.put(AFInAppEventParameterName.CURRENCY, "TWD");
		eventValue.put(AFInAppEventParameterName.REVENUE, revenue);
		AppsFlyerLib.trackEvent(activity, AFInAppEventType.PURCHASE, eventValue);
		// Also fires numbered event 6, which sends only once per install because of its stored
		// flag.
		event6Purchase();
	}

	/**
	 * 首次交易事件。
	 */
	public void doGBFirstPurchase() {
		AppsFlyerLib.trackEvent(activity, "af_first_purchase", null);
	}
	
	/**
	 * 5000元交易事件。
	 */
	public void doGBFirstPurchase5000() {
		AppsFlyerLib.trackEvent(activity, "af_purchase_5000", null);
	}
	
	/**
	 * 10000元交易事件。
	 */
	public void doGBFirstPurchase10000() {
		AppsFlyerLib.trackEvent(activity, "af_purchase_10000", null);
	}
	
	/**
	 * 事件—每次都記錄
	 */
	public void eventStartAppEveryTime() {
		Log.d("CH_log", "GBAppsFlyer eventStartAppEveryTime");
		// Unlike the numbered events, this one has no stored flag and is sent on every call.
		AppsFlyerLib.trackEvent(activity, "af_open_app_event_every_time", null);
	}
	
	/**
	 * 事件1—首次開啟 App
	 */
	public void event1StartApp() {
		SharedPreferences pref;
		// The flag defaults to true, so the event is sent when the preferences file has never been
		// written; after sending, commit writes false synchronously in private mode, and later
		// calls skip everything until the app data is cleared. The same pattern repeats in events
		// 2 to 6, each with its own file name and event number.
		boolean isSendEvent = activity.getSharedPreferences("GBAppsFlyer_event1", 0).getBoolean("isSendEvent", true);
		if (isSendEvent) {
			Log.d("CH_log", "GBAppsFlyer event1StartApp");
			AppsFlyerLib.trackEvent(activity, "af_event1_open_app", null);
			// 	afEventBackup 參數為事件編號 1~6
			GBHttpHelper.getInstance().afEventBackup(1);
			// The flag is cleared only after both reports are issued; if either call throws, the
			// flag stays true and the event is attempted again on the next call.
			pref = activity.getSharedPreferences("GBAppsFlyer_event1", 0);
			pref.edit().putBoolean("isSendEvent", false).commit();
		}
	}

	/**
	 * 事件2—開始遊戲 Loading
	 */
	public void event2BeforeLoading() {
		SharedPreferences pref;
		// Uses its own GBAppsFlyer_event2 file, so each numbered event is tracked independently of
		// the others.
		boolean isSendEvent = activity.getSharedPreferences("GBAppsFlyer_event2", 0).getBoolean("isSendEvent", true);
		if (isSendEvent) {
			Log.d("CH_log", "GBAppsFlyer event2BeforeLoading");
			AppsFlyerLib.trackEvent(activity, "af_event2_before_loading", null);
			// 	afEventBackup 參數為事件編號 1~6
			GBHttpHelper.getInstance().afEventBackup(2);
			pref = activity.getSharedPreferences("GBAppsFlyer_event2", 0);
			pref.edit().putBoolean("isSendEvent", false).commit();
		}
	}

	/**
	 * 事件3—遊戲 Loading結束
	 */
	public void event3AfterLoading() {
		SharedPreferences pref;
		boolean isSendEvent = activity.getSharedPreferences("GBAppsFlyer_event3", 0).getBoolean("isSendEvent", true);
		if (isSendEvent) {
			Log.d("CH_log", "GBAppsFlyer event3AfterLoading");
			AppsFlyerLib.trackEvent(activity, "af_event3_after_loading", null);
			// 	afEventBackup 參數為事件編號 1~6
			GBHttpHelper.getInstance().afEventBackup(3);
			pref = activity.getSharedPreferences("GBAppsFlyer_event3", 0);
			pref.edit().putBoolean("isSendEvent", false).commit();
		}
	}

	/**
	 * 事件4—遊戲登入
	 */
	public void event4AfterLogin() {
		SharedPreferences pref;
		boolean isSendEvent = activity.getSharedPreferences("GBAppsFlyer_event4", 0).getBoolean("isSendEvent", true);
		if (isSendEvent) {
			Log.d("CH_log", "GBAppsFlyer event4AfterLogin");
			AppsFlyerLib.trackEvent(activity, "af_event4_after_login", null);
			// 	afEventBackup 參數為事件編號 1~6
			GBHttpHelper.getInstance().afEventBackup(4);
			pref = activity.getSharedPreferences("GBAppsFlyer_event4", 0);
			pref.edit().putBoolean("isSendEvent", false).commit();
		}
	}

	/**
	 * 事件5—進入後，確認進入遊戲內
	 */
	public void event5AfterEnterGame() {
		SharedPreferences pref;
		boolean isSendEvent = activity.getSharedPreferences("GBAppsFlyer_event5", 0).getBoolean("isSendEvent", true);
		if (isSendEvent) {
			Log.d("CH_log", "GBAppsFlyer event5AfterEnterGame");
			AppsFlyerLib.trackEvent(activity, "af_event5_after_enter_game", null);
			// 	afEventBackup 參數為事件編號 1~6
			GBHttpHelper.getInstance().afEventBackup(5);
			pref = activity.getSharedPreferences("GBAppsFlyer_event5", 0);
			pref.edit().putBoolean("isSendEvent", false).commit();
		}
	}

	/**
	 * 事件6—完成交易
	 */
	public void event6Purchase() {
		SharedPreferences pref;
		// Reached from doGBPurchase as well as directly; whichever runs first on an install
		// consumes the flag.
		boolean isSendEvent = activity.getSharedPreferences("GBAppsFlyer_event6", 0).getBoolean("isSendEvent", true);
		if (isSendEvent) {
			Log.d("CH_log", "GBAppsFlyer event6Purchase");
			AppsFlyerLib.trackEvent(activity, "af_event6_after_purchase", null);
			// 	afEventBackup 參數為事件編號 1~6
			GBHttpHelper.getInstance().afEventBackup(6);
			pref = activity.getSharedPreferences("GBAppsFlyer_event6", 0);
			pref.edit().putBoolean("isSendEvent", false).commit();
		}
	}


	/**
	 * Sends af_creat_role with role name, role id and the server id as CONTENT_ID; userid is not
	 * refreshed here, so it carries the id from the last login or enter-game call.
	 */
	public void doTjCreateRole(GBStatisticsParames statisticsData) {
		String gameRole = statisticsData.getRoleName();
		String roleId = statisticsData.getRoleId();
		String serverId = statisticsData.getServerId();
		String gameRoleLevel = statisticsData.getRoleLevel();
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put(AFInAppEventParameterName.CUSTOMER_USER_ID, userid);
		eventValue.put(AFInAppEventParameterName.CONTENT_ID, serverId);
		eventValue.put("af_role_name",gameRole);
		eventValue.put("af_role_id",roleId);
		AppsFlyerLib.trackEvent(activity, "af_creat_role", eventValue);
	}
	
	

	public void doEnterGame(GBStatisticsParames statisticsData) {
		// Refreshes userid before sending, so later pay, create-role and upgrade events use the id
		// that was current at game entry.
		userid = GBHttpHelper.getInstance().userId;	
		String gameRole = statisticsData.getRoleName();
		String roleId = statisticsData.getRoleId();
		String serverId = statisticsData.getServerId();
		String gameRoleLevel = statisticsData.getRoleLevel();
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put(AFInAppEventParameterName.CUSTOMER_USER_ID,  userid);
		eventValue.put(AFInAppEventParameterName.LEVEL, gameRoleLevel);
		eventValue.put(AFInAppEventParameterName.CONTENT_ID, serverId);
		eventValue.put("af_role_name",gameRole);
		eventValue.put("af_role_id",roleId);
		// Reported under the af_content_view event name, with the role level as LEVEL.
		AppsFlyerLib.trackEvent(activity, "af_content_view", eventValue);
	}

	public void doTjExitGame() {
		// Sent with no parameters on every call.
		AppsFlyerLib.trackEvent(activity, "af_exit_game", null);
	}

	public void doTjUpgrade(GBStatisticsParames statisticsData) {
		// Carries the same role fields as doEnterGame under the af_update event name, using the
		// stored userid.
		String serverId = statisticsData.getServerId();
		String gameRoleLevel = statisticsData.getRoleLevel();
		String gameRole = statisticsData.getRoleName();
		String roleId = statisticsData.getRoleId();
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put(AFInAppEventParameterName.CONTENT_ID, serverId);
		eventValue.put(AFInAppEventParameterName.CUSTOMER_USER_ID, userid);
		eventValue.put(AFInAppEventParameterName.LEVEL, gameRoleLevel);
		eventValue.put("af_role_name",gameRole);
		eventValue.put("af_role_id",roleId);
		AppsFlyerLib.trackEvent(activity, "af_update", eventValue);
	}

}
