/*
 * Keeps the SDK center, game activity and handler given to init in static fields, so every caller
 * shares one set of references and each later init call replaces it. After storing them, init logs
 * a message under the third-party SDK tag. The instance methods are named for app registration,
 * install and API checks, and sending text, image, link, music or video content. Each takes no
 * arguments and returns a String.
 */
package com.dravano.engine.nativehelper;

import android.os.Handler;

import com.MobiMirage.sdk.platform.MobiMirageSDKCenter;
import com.MobiMirage.sdk.utils.MobiMirageLog;
import com.MobiMirages.sdk.baseactivity.MobiMirageBaseGameActivity;

public class WeChatShareHelper {
	private static MobiMirageSDKCenter mSdkCenter = null;
	private static MobiMirageBaseGameActivity mActivity = null;
	private static Handler mHandler = null;

	public static void init(final MobiMirageSDKCenter sdkCenter,final MobiMirageBaseGameActivity activity, Handler handler){
		mSdkCenter = sdkCenter;
		mActivity = activity;
		mHandler = handler;
		try{
			MobiMirageLog.d(MobiMirageLog.Tag.THIRDSDK, "find tencent.mm");
		}catch (Exception e){
			MobiMirageLog.e(MobiMirageLog.Tag.THIRDSDK, "not find tencent.mm");
		}
	}

	public static void makeToast(String msg) {
	}

	public String MobiMirageWXregisterApp(){
		return "";
	}

	public String MobiMirageWXisWXAppInstalled(){
		return "";
	}

	public String MobiMirageWXisWXAppSupportApi(){
		return "";
	}

	public String MobiMirageWXgetWXAppInstallUrl(){
		return "";
	}

	public String MobiMirageWXgetApiVersion(){
		return "";
	}

	public String MobiMirageWXOpenWXApp(){
		return "";
	}

	public String MobiMirageWXsendTextContent(){
		return "";
	}

	public String MobiMirageWXsendImageContent(){
		return "";
	}

	public String MobiMirageWXsendLinkContent(){
		return "";
	}

	public String MobiMirageWXsendMusicContent(){
		return "";
	}

	public String MobiMirageWXsendVideoContent(){
		return "";
	}
}
