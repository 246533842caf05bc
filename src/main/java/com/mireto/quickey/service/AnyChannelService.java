/*
 * Runs a background service that, when started, spawns a thread to clear logcat and then read a
 * filtered logcat stream line by line, discarding each line, until a static exit flag is set or
 * the stream ends. Clients that bind get an MBinder. Through it they can request shutdown, which
 * posts message -1 to a handler on a dedicated HandlerThread with a one-second delay. That handler
 * sets the exit flag, stops the service and ends the process.
 */
package com.mireto.quickey.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.mireto.quickey.utils.KLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class AnyChannelService extends Service{
	public static final  int STARTID_STARTLOGERROR = 100;
	/**
	 * Static so the reader thread can see it. Only the handler sets it, on message -1, and nothing
	 * resets it to false.
	 */
	private static boolean shouldExit = false;
	private Handler handler;
	private HandlerThread handlerThread;
	@Override
	public void onCreate() {
		// The handler below uses this thread's looper, so exit messages are processed off the main
		// thread.
		handlerThread = new HandlerThread("QUICKEYService_handler");
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper()){
			@Override
			public void handleMessage(Message msg) {
				// -1 requests the service and the whole process to terminate
				if(msg.what == -1){
					shouldExit = true;
					AnyChannelService.this.stopSelf();
					System.exit(0);
				}
			}
		};
		super.onCreate();
	}
	@Override
	public IBinder onBind(Intent intent) {
		Log.e("QUICKEY", "onBind");
		return new MBinder();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		KLog.e(KLog.Tag.QUICKEY, "QUICKEYService onCreate");
		// Each start command launches a new reader thread, so repeated starts run several readers,
		// all stopped by the same flag.
		new Thread("QUICKEY_LOGERROR"){
			public void run() {
				 try {  
					 Runtime.getRuntime().exec("logcat -c");  
					 // Filter spec: AndroidRuntime and Debug at verbose, ActivityManager at
					 // warning and above, every other tag silenced.
					 Process process = Runtime.getRuntime().exec("logcat AndroidRuntime:V Debug:V ActivityManager:W *:S"); 
					 BufferedReader reader = new BufferedReader(new InputStreamReader(  
							 process.getInputStream()));
				
					 // drain logcat output until an exit is requested or the stream ends
					 while (!shouldExit && (reader.readLine()) != null ) {
					 }
					 Log.e("QUICKEY", "shouldExit");
					 KLog.e(KLog.Tag.QUICKEY, "QUICKEYService shouldExit");
			        }catch (IOException e) { 
			        	e.printStackTrace();
			        	Log.e("QUICKEY", "logcat logger is error");
			        }
			}
		}.start();
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
	
		super.onDestroy();
	}
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
	
	
	
	
	class MBinder extends Binder implements BindServiceInterface{

		@Override
		public void setShouldServiceExit() {
			KLog.e(KLog.Tag.QUICKEY, "QUICKEYService setShouldExit");
			if(handler != null){
				KLog.e(KLog.Tag.QUICKEY, "QUICKEYService handler != null");
				// If onCreate has not yet created the handler, nothing is sent and the request is
				// dropped.
				handler.sendMessageDelayed(handler.obtainMessage(-1), 1000);
			}
		}


		@Override
		public Handler getServiceHandler() {
			return handler;
		}
		
	}
	

}
