/*
 * Gates Android logging behind per-tag flags and a global switch, both configured once in a static
 * initializer from a properties file on external storage. If that file exists, showAllLogs becomes
 * true, so every e, d, w and showToast call logs regardless of tag flags. Each tag's flag is also
 * loaded from the file. Without the file, all flags stay false and these calls log nothing unless
 * showAllLogs or a tag's public flag is changed at runtime.
 */
package com.mireto.quickey.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Properties;

/**
 * Log日志显示管理
 */
public class KLog {
	/**
	 * Each constant's name is appended to the base tag, so KPAY logs under "QUICKEY-KPAY". flag is
	 * public and mutable, and the static initializer may overwrite it.
	 */
	public enum Tag{
		/**QUICKEY*/
		QUICKEY("QUICKEY", false), 
		/** 登录 */
		KLOGIN("KLOGIN", false), 
		/** 退出 */
		KLOGOUT("KLOGOUT", false),
		/** 支付 */
		KPAY("KPAY", false),
		/** 安全*/
		KSECURITY("KSECURITY", false),
		/** 个人中心*/
		KUSERCENTER("KUSERCENTER",false),
		/**HTTP*/
		KHTTPCLIENT("KHTTPCLIENT",false),
		/**ACTIVITY*/
		KACTIVITY("KACTIVITY",false),
		/**平台*/
		KPLATFORM("KPLATFORM",false);
		public final String name;
		public boolean flag;
		private Tag(String name,boolean flag){
			this.name = name;
			this.flag = flag;
		}
		public String getName() {
			return name;
		}
	};
	/**
	 * Serves both as the base Android log tag and as folder name and file name prefix, so the
	 * config path ends in Android/QUICKEY/QUICKEYLog.property.
	 */
	public static final String TAG = "QUICKEY";
	/**
	 * 存放日志的文件夹地址
	 */
	public static final String PATH = Environment.getExternalStorageDirectory()
			+ File.separator + "Android" + File.separator + TAG
			+ File.separator;
	/**
	 * 日志文件地址
	 */
	public static final String LOG_FILE = PATH + TAG + "Log.txt";
	/**
	 * 日志配置文件位置
	 */
	public static final String LOG_CONFIG = PATH + TAG + "Log.property";
	/**
	 * 日志配置文件
	 */
	private static File config = null;
	/**
	 * 日志
	 */
	private static File logFile = null;
	/**
	 * 是否显示所有的日志,如果不设置则根据找到的配置文件设置
	 */
	public static boolean showAllLogs = false;
	/**
	 * 时间格式
	 */
	private static SimpleDateFormat format;

	/**
	 * 初始日志设置
	 */
	static {
		// Runs once, on first use of KLog. The file's mere existence turns on showAllLogs, even if
		// loading it later fails with an IOException.
		config = new File(LOG_CONFIG);
		if (config.exists()) {
			showAllLogs = true;// 存在配置文件则打印出所有日志
			Log.i(TAG, "LogConfig exists");
			logFile = new File(LOG_FILE);
			format = new SimpleDateFormat("hh:mm:ss--SSS");
			
			try {
				Properties prop = new Properties();
				FileInputStream in = new FileInputStream(config);
				prop.load(in);
				in.close();
				// showAllLogs is already true at this point, so these flags only change output if
				// showAllLogs is later switched off.
				Tag.QUICKEY.flag = getProperty(prop,Tag.QUICKEY.getName());
				Tag.KLOGIN.flag = getProperty(prop,Tag.KLOGIN.getName());
				Tag.KLOGOUT.flag = getProperty(prop,Tag.KLOGOUT.getName());
				Tag.KPAY.flag = getProperty(prop, Tag.KPAY.getName());
				Tag.KSECURITY.flag = getProperty(prop, Tag.KSECURITY.getName());
				Tag.KUSERCENTER.flag = getProperty(prop, Tag.KUSERCENTER.getName());
				Tag.KHTTPCLIENT.flag = getProperty(prop, Tag.KHTTPCLIENT.getName());
				Tag.KACTIVITY.flag = getProperty(prop, Tag.KACTIVITY.getName());
				Tag.KPLATFORM.flag = getProperty(prop, Tag.KPLATFORM.getName());
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			Log.i(TAG, "LogConfig not exists");
		}
	}

	/**
	 * 获取Property
	 * 
	 * @param prop
	 * @param key
	 * @return
	 */
	private static boolean getProperty(Properties prop, String key) {
		// A missing key defaults to "false". parseBoolean accepts only "true" in any case, so
		// "TRUE" enables a tag and "yes" or "1" does not.
		String value = prop.getProperty(key, "false");
		return Boolean.parseBoolean(value.toLowerCase());

	}

	/**
	 * 显示错误日志
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void e(Tag tag, String msg) {
		// Logs when either the tag's own flag or the global switch is on.
		if (tag.flag || showAllLogs) {
			Log.e(TAG + "-" + tag.name, msg);
		}
	}

	/**
	 * 显示Exception日志
	 * 
	 * @param e
	 */
	public static void w(Throwable e) {
		// Has no tag, so only the global switch governs it, and it logs just e.toString() without
		// a stack trace.
		if (showAllLogs) {
			Log.w(TAG, e.toString());
		}
	}

	/**
     * 显示调试日志
     * 
     * @param tag   调试标记
     * @param msg   消息内容
     */
    public static void d(Tag tag, String msg) {
        if (tag.flag || showAllLogs){
            Log.d(TAG + "-" + tag.name, msg);
        }
    }
    public  void readAndWriteLogs() {
        Process mLogcatProc = null;
        BufferedReader reader = null;
        try {
            // "-d" makes logcat dump the current buffer and exit, so the read loop ends at the end
            // of the dump.
            mLogcatProc = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "AndroidRuntime:E [Your Log Tag Here]:V *:S"});

            reader = new BufferedReader(new InputStreamReader(mLogcatProc.getInputStream()));

            String line;
            final StringBuilder log = new StringBuilder();
            String separator = System.getProperty("line.separator");

            while ((line = reader.readLine()) != null) {
                log.append(line);
                log.append(separator);
            }
        }
        catch (IOException ignored) {
        }
        finally {
            // The reader is closed in finally whether reading succeeded or threw, and a close
            // failure is ignored.
            if (reader != null) {
                try {
                    reader.close();
                }
                catch (IOException ignored) {
                }
            }
        }
    }
   
	/**
     * 显示吐司
     * 
     * @param context   吐司上下文
     * @param message   吐司内容
     */
    public static void showToast(Context context, String message) {
        // Only the global switch controls toasts, and tag flags have no effect here.
        if (showAllLogs){
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
