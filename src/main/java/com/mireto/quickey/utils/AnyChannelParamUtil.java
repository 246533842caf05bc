/*
 * Parses a Base64-embedded JSON configuration and offers lookups over it. getRootObject decodes
 * and parses the constant, getPlatforms lists the "channelList" entries of its "common" object,
 * and the other getters read named strings from "common", "channel", "parament" or a "platform"
 * array of the object they are given. Most getters catch JSONException and return null, so callers
 * must check for null instead of expecting an exception. getVERIFY builds a signature from a JSON
 * object's values in sorted key order plus a key, hashed through KUtils.getMD5Str.
 */
package com.mireto.quickey.utils;

import android.util.Base64;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnyChannelParamUtil {
	private static final String COMMON="common";
	private static final String CHANNEL="channel";
	private static final String PLATFORM="platform";
	private static final String LOGIN_URL="login_url";
	private static final String HOST_URL="hostUrl";
	private static final String ORURL="orderStatusUrl";
	private static final String KID ="KID";
	private static final String KKEY="signKeyClient";
	private static final String PARAM="parament";
	private static final String PLAT="plat";
	private static final String KEY="key";
	private static final String SERVER="server";
	public static String  CONFVERIFY="confverify.php";
	public static String APPKEY = "appKey";
	/**
	 * Base64 text of the JSON document that getRootObject decodes and parses.
	 */
	private static final String QUICKEY="eyJjb21tb24iOnsiYXBwS2V5IjoiMzI1NmI0ODVjZDkwOTMwY2JmNmZkZGEyMTBhNmE2YTAiLCJwYWtnZU5hbWUiOiJjc3NzIiwiaG9zdFVybCI6Imh0dHA6Ly9teG0uY2VudGVyLmdhbWVkZC5jb20udHcvY2hhbm5lbC9raW5zaWRlIiwic2lnbktleUNsaWVudCI6IjNQKForS0Bxb1ImQTIxZX5ha2FzOTlxVDQqVHZLVFomM2JpWmQ5NWIiLCJjaGFubmVsTGlzdCI6WyJoZWltYWlvcyIsImhlaW1hYW5kcm9pZCIsImhlaW1hZ2FhbmRyb2lkIiwic2VubmFuZHJvaWQiLCJwbGF5NThhbmRyb2lkIiwidGFvbWlhbmRyb2lkIiwic25zcGx1c2lvcyIsInNuc3BsdXNhbmRyb2lkIiwicHViZ2FtZWFuZHJvaWQiLCJoZWltYXRydWVhbmRyb2lkIl19LCJjaGFubmVsIjp7ImhlaW1haW9zIjp7IkNsaW5ldElkIjoiMGU3NGJlMDY4NThhMDVhOGFlMDU3NzBjMzA3Y2VlM2YxZGFiYWM5OCIsIkNsaWVudFNlY3JldCI6IjEwNGRjODhmYTlkYWVlOWU5MzcyMzMxOWJkNGE2Y2QyNGU0ZjI0NjciLCJQYWtnZU5hbWUiOiJjb20uZ2FtZWJvc3MuN2s3ay5teGsifSwiaGVpbWFhbmRyb2lkIjp7IlBha2dlTmFtZSI6ImNvbS5nYW1lYm9zcy5rN2s3Lm14ayJ9LCJoZWltYWdhYW5kcm9pZCI6eyJQYWtnZU5hbWUiOiJjb20uZ2FtZWJvc3MuZ29vZ2xlLm14dyJ9LCJzZW5uYW5kcm9pZCI6eyJQYWtnZU5hbWUiOiJ0dy5jb20ucnVudXAubWluaXZpICJ9LCJwbGF5NThhbmRyb2lkIjp7IlBha2dlTmFtZSI6ImNvbS5teGsuZm9yNThwbGF5In0sInRhb21pYW5kcm9pZCI6eyJQYWtnZU5hbWUiOiJ0dy5jb20udGFvbWVlLmFkdmVudHVyZTAxIn0sInNuc3BsdXNpb3MiOnsiUGFrZ2VOYW1lIjoiY29tLnR3LnNuc3BsdXMubXhraW5nLmlvcyJ9LCJzbnNwbHVzYW5kcm9pZCI6eyJQYWtnZU5hbWUiOiJjb20udHcuc25zcGx1cy5teGtpbmcuYW5kcm9pZCJ9LCJwdWJnYW1lYW5kcm9pZCI6eyJQYWtnZU5hbWUiOiJjb20ucHViZ2FtZS5teGsifSwiaGVpbWF0cnVlYW5kcm9pZCI6eyJQYWtnZU5hbWUiOiJjb20uZ2FtZWJvc3MuazdrN2trLm14azAwIn19fQ==";
	/**
	 * Reads a static field of this class chosen by its Java field name, e.g. "CONFVERIFY" returns
	 * "confverify.php", while an unknown name returns null. Because the lookup runs inside this
	 * class, private fields are readable too.
	 */
	public static String getClassName(String flag){
		
		String str=null;
		try {
			Field	field=AnyChannelParamUtil.class.getDeclaredField(flag);
			// For a static field the argument to get is ignored, so passing the Field object
			// itself works.
			str=(String) field.get(field);
			
		} catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {
		}
		
		return str;
	}
	
	
	public static JSONObject getRootObject(){
		JSONObject jsonObject=null;
		try {
			// Flag 0 is Base64.DEFAULT. The bytes become a String in the platform default charset,
			// and a parse failure is printed and yields null.
			byte[] buffer = Base64.decode( QUICKEY,0);
			jsonObject = new JSONObject(new String(buffer));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
	
	
		
	public static List<String> getPlatforms(JSONObject jsonObject){
		List<String> list = new ArrayList<String>();
		JSONObject jsonObject2;
		try {
			jsonObject2 = jsonObject.getJSONObject(COMMON);
			// Any missing "common" or "channelList" key, or a type mismatch, makes the whole
			// result null rather than a partial list.
			JSONObject jsonObject3 = new JSONObject(jsonObject2.toString());
			JSONArray jsonArray = jsonObject3.getJSONArray("channelList");
			for (int j = 0; j < jsonArray.length(); j++) {
				// Entries are turned into text with toString, so non-string array elements are
				// kept in their JSON text form.
				list.add(jsonArray.get(j).toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
			list=null;
		}
		return list;
	}
	
	
	
	/**
	 * Returns the object stored under "channel" with the platform name as key, but only if list
	 * contains that name. Otherwise, or when the key is missing, it returns null.
	 */
	public static JSONObject getPlatformBean(JSONObject jsonObject,List<String> list,String platform){
	      int num = -1;
	      JSONObject jsonObject4 = null;
			// Linear scan. Here num only serves as a found flag, and its value is not otherwise
			// used.
			for (int i = 0; i < list.size(); i++) {
				   String tmp = list.get(i);
				    if(platform.equals(tmp)){
					num=(i+1);
					break; 
				}
			}
			if(num!=-1){
				JSONObject jsonObject2;
				try {
					jsonObject2 = jsonObject.getJSONObject("channel");
					jsonObject4 = jsonObject2.getJSONObject(platform);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			    
			}
			return jsonObject4;
	}
	
	
	

	public static String getPlatformParam(JSONObject jsonObject,List<String> list,String platform,String param){
		
		  int num = -1;
	      String str = null;
			for (int i = 0; i < list.size(); i++) {
				   String tmp = list.get(i);
				    if(platform.equals(tmp)){
					// num is the 1-based position of the match, so list entry 0 gives 1. Below,
					// that number indexes the "platform" array: list entry i pairs with array
					// element i+1.
					num=(i+1);
					break; 
				}
			}
			if(num!=-1){
				try {
					// Reads the array from the object passed in, not from its "common" or
					// "channel" child. An out-of-range index or missing param is caught, printed,
					// and leaves null.
					JSONArray jsonArray = jsonObject.getJSONArray(PLATFORM);
					JSONObject jsonObject2 = jsonArray.getJSONObject(num);
					str= jsonObject2.getString(param);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return str;
	}
	

	
	/**
	 * Like the getters that follow, it reads one string from a child object and returns null
	 * silently, with no stack trace, if the child or key is missing.
	 */
	public static String getHostUrl(JSONObject jsonObject) {
		String hosturl = null;
		try {
			JSONObject jsonObject2 = jsonObject.getJSONObject(COMMON);
			 hosturl = jsonObject2.getString(HOST_URL);
		} catch (JSONException e) {
		}
		return hosturl;
	}
	
	public static String getLoginUrl(JSONObject jsonObject) {
		String loginurl = null;
		try {
			JSONObject jsonObject2 = jsonObject.getJSONObject(COMMON);
			loginurl = jsonObject2.getString(LOGIN_URL);
		} catch (JSONException e) {

		}
		return loginurl;
	}

	public static String getOrderUrl(JSONObject jsonObject) {
		String oUrl = null;
		try {
			JSONObject jsonObject2 = jsonObject.getJSONObject(COMMON);
			oUrl = jsonObject2.getString(ORURL);
		} catch (JSONException e) {
		}
		return oUrl;
	}

	
	/**
	 * Unlike its neighbours, this reads from the "parament" object rather than "common".
	 */
	public static String getKID(JSONObject jsonObject) {
		String kId = null;
		try {
			JSONObject jsonObject2 = jsonObject.getJSONObject(PARAM);
			kId = jsonObject2.getString(KID);
		} catch (JSONException e) {
		}
		return kId;
	}

	public static String getKKEY(JSONObject jsonObject) {
		String kKey = null;
		try {
			JSONObject jsonObject2 = jsonObject.getJSONObject(COMMON);
			kKey = jsonObject2.getString(KKEY);
		} catch (JSONException e) {
		}
		return kKey;
	}
	


	public static String getAPPKEY(JSONObject jsonObject) {
		String Key = null;
		try {
			JSONObject jsonObject2 = jsonObject.getJSONObject(COMMON);
			Key = jsonObject2.getString(APPKEY);
		} catch (JSONException e) {
		}
		return Key;
	}
	
	
	// joins the values of the sorted keys with "." and hashes them with the given key
	public static String getVERIFY(JSONObject jsonObject,String key) {
		// Keys are collected and sorted so the result does not depend on JSON key order, e.g.
		// {"b":"2","a":"1"} yields "1.2." before trimming.
		List<String> list = new ArrayList<String>();
		Iterator<String> iterator = jsonObject.keys();
		while (iterator.hasNext()) {
			String key2 = (String) iterator.next();
			list.add(key2);
		}
		Collections.sort(list);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
		try {
			// A value that getString cannot read is printed and skipped, together with its ".".
			sb = sb.append(jsonObject.getString(String.valueOf(list.get(i)))
			+ ".");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		}
		String substring = null;
		// Removes the final "." and trims whitespace, so "1.2." becomes "1.2". An empty object
		// leaves sb empty, and then substring(0, -1) throws.
		substring = sb.toString().substring(0,sb.toString().length() - 1).trim();
		// The key is appended directly after the joined values with no separator, e.g. "1.2" +
		// key.
		String verify = KUtils.getMD5Str(substring + key,null);
		return verify;
	}

}
