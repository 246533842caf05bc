/*
 * Wraps every HTTP call the SDK makes to its auth, api and pay hosts, whose host names are built
 * from GBSdkAPI.getMainUrl(). Each call builds a parameter map, queues a GET or POST on the shared
 * GBInternetEngine and handles the reply in an IGBNetCallback. Startup runs getGameInfoBeforeInit,
 * which may lead to initRequest, and initRequest stores a client-credential accessToken. Login
 * then runs in two steps: loginRequest gets an authCode, and loginVerifyAccess trades it for login
 * tokens that later maps reuse. Google Play payment first fetches an order id with
 * getGooglePlayOrderIdRequest and then verifies it with verifyOrderRequest, retrying on a timer.
 * The singleton holds all of this state, so netEngine must be set by initRequest,
 * getGameInfoBeforeInit or afEventBackup before the other request methods run.
 */
package com.nortalio.sdk.http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.android.volley.VolleyError;
import com.facebook.appevents.AppEventsLogger;
import com.nortalio.sdk.callback.GBConstants;
import com.nortalio.sdk.callback.IGBCallback;
import com.nortalio.sdk.callback.IGBNetCallback;
import com.nortalio.sdk.callback.InitResult;
import com.nortalio.sdk.callback.LoginResult;
import com.nortalio.sdk.callback.PayResult;
import com.nortalio.sdk.callback.Result;
import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.data.GBAppsFlyer;
import com.nortalio.sdk.log.GBLog;
import com.nortalio.sdk.other.GBGooglePlay;
import com.nortalio.sdk.other.NortalioDialog;
import com.nortalio.sdk.usersystem.AgreeActivity;
import com.nortalio.sdk.usersystem.NortalioLoginActivity;
import com.nortalio.sdk.util.CustomerToast;
import com.nortalio.sdk.util.DevicesInfo;
import com.nortalio.sdk.util.Json2ObjectUtil;
import com.nortalio.sdk.util.ResourceUtil;
import com.nortalio.sdk.util.ShareFileUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class GBHttpHelper {

	/**
	 * Client credentials saved by initRequest; getRefreshTokenParames and getVerifyParames read
	 * them later, so token refresh and login verification depend on an earlier initRequest call.
	 */
	private String mClientId;
	private String mClientSecret;

	/**
	 * Set from the "code" of the checkNewsRequest reply. loginVerifyAccess opens the notice only
	 * when it equals 1, and a failed parse resets it to 0.
	 */
	private int isShowNotice=0;
	/**
	 * Token from login verification or from a refresh. The third-party pay, personal-info and
	 * game-info maps send this value rather than accessToken, so they carry null until a login has
	 * finished.
	 */
	public String loginAccessToken;
    /**
     * Refresh token sent by getRefreshTokenParames. It is copied from loginRefreshToken when login
     * verification succeeds and is not updated by a refresh reply.
     */
    public String refreshToken;
	public String loginRefreshToken;
	/**
	 * Store link and server-side version string filled by getGameInfoBeforeInit. The version
	 * string is parsed as an int and compared with the installed versionCode.
	 */
	public String androidAppUrl;
	public String androidCurrentVersion;
	/**
	 * Current bearer token put into most request maps. initRequest sets it first from the
	 * client_credentials grant, then loginVerifyAccess and refreshTokenRequest replace it with the
	 * login token.
	 */
	public String accessToken;
	/**
	 * Set only when login verification succeeds. getGooglePlayOrderIdRequest refuses to run while
	 * it is null, and pushServerIdRequest sends it as "Uid".
	 */
	public String userId;
	public String enterGameServerId;
	/**
	 * payKey and gameCode are assigned in initRequest. gameCode is part of several URLs (the
	 * redirect_uri subdomain, checkNews, touch-s, showGameUrl) and of most parameter maps.
	 */
	public String payKey;
	public String gameCode;

	/**
	 * Request queue from GBInternetEngine.getIntance. Only initRequest, getGameInfoBeforeInit and
	 * afEventBackup assign it; every other request method dereferences it directly.
	 */
	private GBInternetEngine netEngine;
	/**
	 * Activity passed to initRequest. Later toasts, DevicesInfo lookups, getPackageName calls and
	 * stored-preference reads use it.
	 */
	private Activity mActivity;
	
	private static GBHttpHelper instance;
	public int loginType;
	public boolean isLogin = false;
	public boolean isInit = false;
	/**
	 * Lets initRequest retry itself once, silently, after a failed reply, an error or an
	 * exception. The first such retry sets it to false and nothing in this class sets it back, so
	 * later failures show the retry dialog instead.
	 */
	Boolean isFirstInit = true;
	private ProgressDialog progressDialog;
    private String productId;
    /**
     * Order id from the googlePurchase reply. verifyOrderRequest appends it to the verify URL and
     * passes it to showPayErrorMsg, so it must be fetched before verification.
     */
    String heima_order_id;
    public String fansUrl;
    public String agreeBook1;
    public String agreeBook2;
    public String memRuleUrl;
    public String noticeUrl;
	/**
	 * Daemon Timer (the constructor argument true), so a pending retry does not keep the process
	 * alive. doAgainVerifyOrderRequest replaces it on each retry.
	 */
	Timer verifyOrderRequestTimer = new Timer(true);
	/**
	 * Callback kept for the delayed verify retry, because the TimerTask has no other way to reach
	 * the caller's callback.
	 */
	IGBCallback callbackforTimer;
    
    /**
     * Shared PayResult from PayResult.getInStance(). The order-id callbacks change this one object
     * in place before handing it to the caller.
     */
    private PayResult payResult;
    
	/**
	 * Login flow codes given to loginRequest as type. They choose the endpoint and parameter
	 * builder, are copied into LoginResult.setLoginType and loginType, and are passed to
	 * logFirstUserTypeEvent.
	 */
	private static final int COMMOMN_LOGIN_REQUEST = 1;
	private static final int FACEBOOK_LOGIN_REQUEST = 2;
	private static final int SIGNIN_REQUEST = 3;
	private static final int TOURIST_REQUEST = 4;
	private static final int BIND_ACCOUNT_REQUEST = 5;

    public AppEventsLogger logger;
    
    private GBHttpHelper() {
    }

    /**
     * Lazily creates the single instance under the class lock, so every caller shares the tokens,
     * ids and queue held in the fields.
     */
    public static synchronized GBHttpHelper getInstance() {
        if (instance == null) {
            instance = new GBHttpHelper();
        }
        return instance;
    }
    
    
    
    /**重新獲取Token時所帶的參數**/
    private Map<String, String> getRefreshTokenParames() {
        
    	// refresh_token grant with the stored client id and secret. If no login has set
    	// refreshToken, the map carries a null refresh_token.
    	Map<String, String> map = new HashMap<String, String>();
        map.put("client_id", mClientId);//getInitParames() client_id
        map.put("client_secret", mClientSecret);//getInitParames() client_secret
        map.put("grant_type", "refresh_token");
        map.put("scope", "android");
        map.put("refresh_token", this.refreshToken);
        return map;
    }
    
    /**登入登出分開 獲取新Token用**/
    public void refreshTokenRequest(final IGBCallback igbCallback) {
    	
    	Log.d("CH_log", "refreshTokenRequest");
    	
    	IGBNetCallback netCallback = new IGBNetCallback() {

    		//成功後會得到 JSON
			@Override
			public void onResponse(String result) {
				Result callResult = new Result();
				try {
					// Parses the JSON body into a map. A reply without "access_token" is a failure
					// whose message is the raw body; otherwise the new token replaces both
					// loginAccessToken and accessToken.
					Map<String, String> resMap = Json2ObjectUtil.parserToMap(result);
					if(resMap != null) {
                        if (!resMap.containsKey("access_token")) {
                            Log.d("CH_log", "refresh access_token is null");
                            callResult.setMessage(result);
                            callResult.setCode(GBConstants.RESPONSE_FAIL);

                            if (igbCallback != null)
                            {
                                igbCallback.onResponse(callResult);
                            }
                        } else {
                            // If the key is present but its value is null, toString throws here
                            // and the catch below reports RESPONSE_FAIL.
                            Log.d("CH_log", "refresh access_token success" + resMap.get("access_token").toString());
                            loginAccessToken = resMap.get("access_token").toString();

                            if(loginAccessToken != null) {
                                /**取代原本登入後的access token **/
                                accessToken = loginAccessToken;
                                
                                // The success Result also carries the whole raw body as its
                                // message, so the caller can read fields such as expiry from it.
                                callResult = new Result();
                                callResult.setMessage(result);
                                callResult.setCode(GBConstants.RESPONSE_SUCCESS);

                                if (igbCallback != null)
                                {
                                    igbCallback.onResponse(callResult);
                                }
                            }
                            else {
                                callResult.setMessage(result);
                                callResult.setCode(GBConstants.RESPONSE_FAIL);

                                if (igbCallback != null)
                                {
                                    igbCallback.onResponse(callResult);
                                }
                            }
                        }
					}
					else {
						callResult.setMessage(result);
						callResult.setCode(GBConstants.RESPONSE_FAIL);
						
						if (igbCallback != null) {
							igbCallback.onResponse(callResult);
						}
					}
				}catch (Exception e) {
					e.printStackTrace();
                    Log.d("CH_log", "refresh request error2");

					callResult.setMessage(result);
                    callResult.setCode(GBConstants.RESPONSE_FAIL);

                    if (igbCallback != null)
                    {
                        igbCallback.onResponse(callResult);
                    }
				}
			}

			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
				
				Log.d("CH_log", "refresh request error");
				
                Result callResult = new Result();
                callResult.setMessage("error");
                callResult.setCode(GBConstants.RESPONSE_FAIL);
				
				if (igbCallback != null)
				{
					igbCallback.onResponse(callResult);
				}
			}
		};
		
        // Same access_token endpoint as init and login verification; only the grant_type in the
        // map differs.
        netEngine.addPostTask("https://auth." + GBSdkAPI.getInstance().getMainUrl() + "/access_token", getRefreshTokenParames(), netCallback);
    }
    
    
    public void initRequest(final Activity activity, final String clientId, final String clientSecret, final String gameCode, final String payKey) {
    	
    	Log.d("CH_log", "initRequest");

    	InitResult initResult = new InitResult();
    	initResult.setType(GBConstants.GBCallbackType.INIT);
    	
        // Credentials and game data are stored before the connectivity check, so they are kept
        // even when init fails offline and a later retry or refresh can use them.
        this.mActivity = activity;
    	this.gameCode = gameCode;
        this.mClientId = clientId;
        this.mClientSecret = clientSecret;
        this.payKey = payKey;
        
        netEngine = GBInternetEngine.getIntance(this.mActivity);
        
        // With no network, a failed InitResult is sent to listeners right away and no request is
        // made. Nothing here retries automatically in that case.
        if(!DevicesInfo.getInstance(mActivity).isNetworkConnected(mActivity)) {
        	Log.d("CH_log", "!DevicesInfo");
        	
            CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "gb_net_not_available"));
            initResult.setCode(GBConstants.RESPONSE_FAIL);
            initResult.setMessage("返回失败");
            initResult.setStatus("Failure");
            
            GBLog.i("初始化失败");
            GBSdkAPI.notifyChanged(initResult);
        }
        else {
            try {
                IGBNetCallback httpcallback = new IGBNetCallback() {
                    @Override
                    public void onResponse(String result) {
                        Log.d("CH_log", "initRequest onResponse");
                    	
                        try {
                            Map<String, String> resMap = Json2ObjectUtil.parserToMap(result);
                            if (resMap != null) {

                        	    // A reply with any of "status", "error" or "error_message" counts
                        	    // as failure. The first failure silently calls initRequest again
                        	    // with the same arguments; later failures build a failed result
                        	    // from "error_message" and "status" and show a retry dialog.
                        	    if(resMap.containsKey("status") || resMap.containsKey("error") || resMap.containsKey("error_message")) {
                        	        if(isFirstInit) {
                        	        	isFirstInit = false;
                        	            initRequest(mActivity, clientId, clientSecret, gameCode, payKey);
                    				}
                    				else {
                        	            initResult.setCode(GBConstants.RESPONSE_FAIL);
                        	            // Both keys are read with toString, so a reply holding
                        	            // only "error" throws here and is handled by the catch
                        	            // below.
                        	            initResult.setMessage(resMap.get("error_message").toString());
                        	            initResult.setStatus(resMap.get("status").toString());
                        	            
                        	            GBLog.i("初始化失败");
                        	            
                        	            new NortalioDialog(mActivity, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            	
                                            	// The dialog retry reads credentials from GBSdkAPI's
                                            	// fields, not from this call's parameters, so it
                                            	// uses whatever GBSdkAPI holds at the moment of the
                                            	// click.
                                            	GBHttpHelper.getInstance().initRequest(
                            							activity,
                            							GBSdkAPI.getInstance().mClientId,
                								    	    	GBSdkAPI.getInstance().mClientSecret,
                								    	    	GBSdkAPI.getInstance().gameCode,
                								    	    	GBSdkAPI.getInstance().payKey);
                                            }
                                        }, "提醒", "網路異常，請檢查網路狀態", "重試", "").show();
                    				}
                        	    }
                        	    else {
                        	        // Success needs "access_token", "token_type", "expires" and
                        	        // "expires_in". A missing key or a non-numeric expiry throws
                        	        // into the catch, and setExpires keeps the value from
                        	        // "expires_in" because it is called last.
                        	        initResult.setCode(GBConstants.RESPONSE_SUCCESS);
                        	        initResult.setMessage("返回成功");
                        	        initResult.setAccessAoken(resMap.get("access_token").toString());
                        	        initResult.setTokenType(resMap.get("token_type").toString());
                        	        initResult.setExpires(Integer.parseInt(resMap.get("expires").toString()));
                        	        initResult.setExpires(Integer.parseInt(resMap.get("expires_in").toString()));
                        	        
                        	        // The client-credential token goes into accessToken;
                        	        // getUserBaseParames sends it as access_token, and
                        	        // loginRequest will not send a request without it.
                        	        accessToken = resMap.get("access_token").toString();
                        	        isInit = true;
                        	        
                        	        GBLog.i("初始化成功");
                        	    }
                        	    
                        	    // Listeners are notified through GBSdkAPI.notifyChanged for every
                        	    // parsed reply that gets this far, with the initResult as built
                        	    // above.
                        	    GBSdkAPI.notifyChanged(initResult);
                            }
                        }
                        catch (Exception e) {
                            // Parse or missing-key exceptions follow the same rule: one silent
                            // retry, then error notification and the retry dialog.
                            if(isFirstInit) {
                            	isFirstInit = false;
                                initRequest(activity, clientId, clientSecret, gameCode, payKey);
                            }
                            else {
                                e.printStackTrace();
                                GBSdkAPI.notifyChangeError(e);
                                GBLog.i("初始化异常");
                           
                                new NortalioDialog(mActivity, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    	
                                    	GBHttpHelper.getInstance().initRequest(
                        						activity,
                        						GBSdkAPI.getInstance().mClientId,
                        						GBSdkAPI.getInstance().mClientSecret,
                        						GBSdkAPI.getInstance().gameCode,
                        						GBSdkAPI.getInstance().payKey);
                                    }
                                }, "提醒", "網路異常，請檢查網路狀態", "重試", "").show();
                            }
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                    	Log.d("CH_log", "initRequest onError");
                    	
                        // Network error: one silent retry on the first failure; later errors show
                        // the retry dialog and pass the VolleyError to notifyChangeError.
                        if(isFirstInit) {
                        	isFirstInit = false;
        					initRequest(mActivity, clientId, clientSecret, gameCode, payKey);
        				}
        				else {
        					new NortalioDialog(mActivity, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                	
                                	GBHttpHelper.getInstance().initRequest(
                    						activity,
                    						GBSdkAPI.getInstance().mClientId,
                    						GBSdkAPI.getInstance().mClientSecret,
                    						GBSdkAPI.getInstance().gameCode,
                    						GBSdkAPI.getInstance().payKey);
                                }
                            }, "提醒", "網路異常，請檢查網路狀態", "重試", "").show();
                            
        					GBSdkAPI.notifyChangeError(error);
        					error.printStackTrace();
        				}
                    }
                };

                Log.d("CH_log", "initRequest url : " + "https://auth." + GBSdkAPI.getInstance().getMainUrl() + "/access_token");
                
                // POSTs the client_credentials grant built by getInitParames to the auth host's
                // access_token endpoint.
                netEngine.addPostTask("https://auth." + GBSdkAPI.getInstance().getMainUrl() + "/access_token", getInitParames(clientId, clientSecret), httpcallback);
            }
            catch (final Exception e) {
                // Catches failures while setting up or queueing the request, and uses the same
                // single silent retry.
                if(isFirstInit) {
                	isFirstInit = false;
                    initRequest(activity, clientId, clientSecret, gameCode, payKey);
                }
                else {
                    e.printStackTrace();
                    GBSdkAPI.notifyChangeError(e);
                }
            }
        }
    }
    
    /**
     * The five entry points below each forward to loginRequest with their type code. The Facebook
     * one passes the name as parame1 and the email as parame2, and the tourist one passes two
     * nulls because its map comes from device info.
     */
    public void commonLoginRequest(final Activity activity, final String userName, final String pwd) {
        loginRequest(activity, COMMOMN_LOGIN_REQUEST, userName, pwd);
    }
    
    
    public void facebookLoginRequest(final Activity activity, final String userName, final String userEmailk) {
        loginRequest(activity, FACEBOOK_LOGIN_REQUEST, userName, userEmailk);
    }
    
    
    public void signInRequest(final Activity activity, final String userName, final String pwd) {
        loginRequest(activity, SIGNIN_REQUEST, userName, pwd);
    }
    
    
    public void touristInRequest(final Activity activity) {
        loginRequest(activity, TOURIST_REQUEST, null, null);
    }
    
    
    public void bindAccountRequest(final Activity activity, final String userName, final String pwd) {
        loginRequest(activity, BIND_ACCOUNT_REQUEST, userName, pwd);
    }

    /**
     * Second login step: trades authCode for login tokens. loginMap is the first-step reply and
     * must supply "message", "sign", "timestamp" and "userId", plus "accBind" and "accBindgame"
     * for tourists.
     */
    private void loginVerifyAccess(final Activity activity, final int type, final String parame1, final String parame2, final String authCode, final Map loginMap) {
        IGBNetCallback netCallback = new IGBNetCallback() {
			
			@Override
			public void onResponse(String result) {
				
			    try {
			    	Map<String, String> map = new HashMap<String, String>();
			    	Map<String, String> resMap = Json2ObjectUtil.parserToMap(result);
			    	
			    	if(resMap != null) {
						
			    	    final LoginResult loginResult = new LoginResult();
			            loginResult.setType(GBConstants.GBCallbackType.LOGIN);
			            loginResult.setLoginType(type);
			            GBHttpHelper.getInstance().loginType = type;

						// Without "access_token" the login fails; the message comes from the
						// reply's "message" key and no user data is saved.
						if(!resMap.containsKey("access_token")) {
							GBLog.i("登录验证失败");
							CustomerToast.showToast(activity, ResourceUtil.getStringId(activity, "nortalio_login_verify_error"));
							isLogin = false;
							
							loginResult.setStatus("fail");
			                loginResult.setCode(GBConstants.RESPONSE_FAIL);
			                loginResult.setMessage(resMap.get("message").toString());
						}
						else {
							GBLog.i("登录成功");
							CustomerToast.showToast(activity, ResourceUtil.getStringId(activity, "nortalio_login_success"));
							loginResult.setStatus("success");
							loginResult.setCode(GBConstants.RESPONSE_SUCCESS);
	                        loginResult.setAuthCode(authCode);
	                        loginResult.setMessage(loginMap.get("message").toString());
	                        loginResult.setSign(loginMap.get("sign").toString());
	                        loginResult.setTimeStamp(loginMap.get("timestamp").toString());
	                        // Both tokens are read with toString, so a reply that lacks
	                        // "refresh_token" throws into the catch and the login is reported as
	                        // an error.
	                        loginAccessToken = resMap.get("access_token").toString();
                            loginRefreshToken = resMap.get("refresh_token").toString();
                                
                            if(loginAccessToken != null)
                            {
                                accessToken = loginAccessToken;
                            }
                            if(loginRefreshToken != null)
                            {
                                refreshToken = loginRefreshToken;
                                
                                Log.d("CH_log", "GBHttpHelper.this.refreshToken = " + refreshToken);
                                
                                // Once a refresh token exists, GBSdkAPI.doRefreshToken is started,
                                // and that in turn can call refreshTokenRequest with this token.
                                GBSdkAPI.getInstance().doRefreshToken();
                            }
                            else
                            {
                                Log.d("CH_log", "GBHttpHelper.this.refreshToken != null");
                            }
                                
	                        loginResult.setToken(loginAccessToken);
							loginResult.setUserId(loginMap.get("userId").toString());
							
							loginResult.setRefreshToken(resMap.get("refresh_token").toString());
							
							userId = loginMap.get("userId").toString();
							isLogin = true;
							
							// Binding stores the new name and password, finishes the activity and
							// returns early. The welcome screen, the notice and the delayed
							// notifyChanged below are all skipped for this flow.
							if(type == BIND_ACCOUNT_REQUEST) {
								map.put("user_name", parame1);
								map.put("pwd", parame2);
								map.put("facebook_login", "0");
						    	ShareFileUtil.setSharedPreference(activity, map);
								CustomerToast.showToast(activity, ResourceUtil.getStringId(activity, "nortalio_bind_success"));
								activity.finish();
									
								return;
							} else if(type == TOURIST_REQUEST) {
						        // Tourist user name is the server userId. A stored pwd of "0"
						        // marks an account the server reports as bound (accBind "1");
						        // otherwise the "is_tourist_login" marker is stored.
						        DevicesInfo.getInstance(mActivity);
							        
								loginResult.setUserName(loginMap.get("userId").toString());
								
								map.put("user_name", loginMap.get("userId").toString());
								map.put("facebook_login", "0");
								
							    if(loginMap.get("accBind").toString().equals("1")) {
							    	map.put("pwd", "0");
							    } else {
							    	map.put("pwd", "is_tourist_login");
							    }
								
								String accBindgame = loginMap.get("accBindgame").toString();
								map.put("accBindgame", accBindgame);
								
								//當遊客新綁定到遊戲伺服器後初始化一個有效值，讓綁遊戲後的賬戶第一次進遊戲能夠被請一次角色列表伺服器
								String isFirst = ShareFileUtil.getSingleString(activity, "tourist_first_bind_game");
								// isFirst is read once, before either write. Example: accBindgame
								// "7" with nothing stored writes "1"; the next login reads "1" and
								// writes "0"; after that "0" matches neither test and stays.
								if(!accBindgame.equals("0") && (isFirst == null || isFirst.equals(""))) {
									map.put("tourist_first_bind_game", "1");
								}
								/*与上面相反，每次登入后把它置为无效*/
								if("1".equals(isFirst)) {
									map.put("tourist_first_bind_game", "0");
								}
								
							} else if(type == FACEBOOK_LOGIN_REQUEST) {
								// Facebook logins keep the second argument (email) as user name
								// and the first as "pwd", the reverse of the common flow below.
								loginResult.setUserName(parame2);
								map.put("facebook_login", "1");
								map.put("user_name", parame2);
								map.put("pwd", parame1);
							} else {
								loginResult.setUserName(parame1);
								map.put("facebook_login", "0");
								map.put("user_name", parame1);
								map.put("pwd", parame2);
							}
							
							// All flows that get here save their map to shared preferences, then
							// open the welcome screen with the user name and close the calling
							// activity.
							ShareFileUtil.setSharedPreference(activity, map);
                            
                            Intent intent = new Intent(activity, NortalioLoginActivity.class);
                            intent.putExtra("user_name", loginResult.getUserName());
                            intent.putExtra("login_key", "welcome");
                            activity.startActivity(intent);
                            activity.finish();
                            
    						// The notice opens only if an earlier checkNewsRequest reply has
    						// already set isShowNotice to 1.
    						if(isShowNotice == 1)
    						{
    							GBSdkAPI.getInstance().readNotice();
    						}
						}
						
						// Listeners hear the result 2000 ms later on a Handler made with the
						// current thread's Looper. Both a verify failure and a success that is not
						// a bind reach this point.
						final Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								GBSdkAPI.notifyChanged(loginResult);
							}
						}, 2000);
			    	}
			    	
			    	} catch (Exception e) {
						e.printStackTrace();
                        GBSdkAPI.notifyChangeError(e);
			    		activity.finish();
			    	}
			    }

				@Override
				public void onError(VolleyError error) {
					error.printStackTrace();
			    	if(type == COMMOMN_LOGIN_REQUEST)
			    	{
				    	CustomerToast.showToast(activity, "網路不順，登入異常");
			    	}
			    	else
			    	{
				    	CustomerToast.showToast(activity, "網路不順，登入異常");
			    	}
			    	GBSdkAPI.notifyChangeError(error);
			    	activity.finish();
				}
			};
			
			Log.d("CH_log","loginVerifyAccess");
			// POSTs the authorization_code grant built by getVerifyParames to the shared
			// access_token endpoint.
			netEngine.addPostTask("https://auth." + GBSdkAPI.getInstance().getMainUrl() + "/access_token", getVerifyParames(authCode), netCallback);
	}
    
	//需要加入屬性   "scope"        : "android"
	private Map<String, String> getVerifyParames(String authCode) {
		// The redirect_uri is plain http with gameCode as a subdomain of the main URL, so gameCode
		// must already be set by initRequest.
		Map<String, String> map = new HashMap<String, String>();
		map.put("client_id", mClientId);
		map.put("client_secret", mClientSecret);
		map.put("grant_type", "authorization_code");
		map.put("scope", "android");
		
		map.put("code", authCode);
		map.put("redirect_uri", "http://" + gameCode + "." + GBSdkAPI.getInstance().getMainUrl());
		
		return map;
	}
	 
	/**
	 * First login step. It picks an endpoint and map by type, refuses to send without a client
	 * access_token, and on code "1000" passes the reply's authCode to loginVerifyAccess. The try
	 * here covers only setup and queueing; the callbacks run later, outside it.
	 */
	public void loginRequest(final Activity activity, final int type, final String parame1, final String parame2) {
        try {
        	IGBNetCallback httpcallback = new IGBNetCallback() {
				@Override
				public void onResponse(String result) {

			    	final LoginResult loginResult = new LoginResult();
			        loginResult.setType(GBConstants.GBCallbackType.LOGIN);
			        loginResult.setLoginType(type);
			        GBHttpHelper.getInstance().loginType = type;

					Map<String, String> resMap = Json2ObjectUtil.parserToMap(result);
					
					if(resMap != null) {
						// Every reply is expected to have "code"; its absence throws inside the
						// callback, where no handler catches it.
						GBLog.i(resMap.get("code").toString());
						
						if(resMap.get("code").toString().equals("1000")) {
							
							// A firstEnter of "1" logs a first-use event for this login type. The
							// achieved event below is logged on every successful first step.
							if(resMap != null && resMap.get("firstEnter") != null) {
								if(resMap.get("firstEnter").toString().equals("1"))
								{
									Log.d("CH_log","firstEnter");
									GBLog.i("firstEnter: " + resMap.get("firstEnter").toString());
									
									GBSdkAPI.getInstance().logFirstUserTypeEvent(type);
								}
							}
							
							GBSdkAPI.getInstance().logAchievedAppEvent();
							
							/** log user name **/
							if(type == SIGNIN_REQUEST)
							{
								// Only the sign-up flow records the entered name under
								// "common_user_name".
								Map<String, String> map = new HashMap<String, String>();
								map.put("common_user_name", parame1);
					    		ShareFileUtil.setSharedPreference(activity, map);
							}
							
							// The whole first-step reply goes along as loginMap, so its "message",
							// "sign", "timestamp" and "userId" are read later, after the tokens
							// come back.
							loginVerifyAccess(activity, type, parame1, parame2, resMap.get("authCode").toString(), resMap);
                            
                            //AppsFlyer Event -幫玩家登入取得userId時觸發
							GBAppsFlyer.getIntance(GBSdkAPI.getInstance().mActivity).event4AfterLogin();
						}
						else if(type == BIND_ACCOUNT_REQUEST) {
							GBLog.i("绑定账号失败");
							if(resMap != null && resMap.get("message") != null) {
						    	CustomerToast.showToast(activity, resMap.get("message").toString());
						    } else {
						    	CustomerToast.showToast(activity, ResourceUtil.getStringId(activity, "nortalio_bind_fail"));
						    }
						} else {
							// Code "1009" shows the server's message for the common, Facebook and
							// tourist flows, and sign-up always adds it after its own prefix. Each
							// failure then finishes the activity and notifies listeners 2000 ms
							// later.
							switch (type) {
							case COMMOMN_LOGIN_REQUEST:
								GBLog.i("登录失败");
								if(resMap.get("code").toString().equals("1009")) {
									CustomerToast.showToast(activity, resMap.get("message").toString());
								} else {
									CustomerToast.showToast(activity, ResourceUtil.getStringId(activity, "nortalio_login_fail"));
								}
								break;

							case FACEBOOK_LOGIN_REQUEST:
								GBLog.i("facebook 登录失败");
								if(resMap.get("code").toString().equals("1009")) {
									CustomerToast.showToast(activity, resMap.get("message").toString());
								} else {
									CustomerToast.showToast(activity, ResourceUtil.getStringId(activity, "nortalio_login_fail"));
								}
								break;

							case SIGNIN_REQUEST:
								GBLog.i("注册失败");
								CustomerToast.showToast(activity, "註册失败," + resMap.get("message").toString());
								break;

							case TOURIST_REQUEST:
								GBLog.i("快速登入失败");
								if(resMap.get("code").toString().equals("1009")) {
									CustomerToast.showToast(activity, resMap.get("message").toString());
								} else {
									CustomerToast.showToast(activity, ResourceUtil.getStringId(activity, "nortalio_login_fail"));
								}
								break;
							}
							
							isLogin = false;
							loginResult.setStatus("fail");
							loginResult.setCode(GBConstants.RESPONSE_FAIL);
							loginResult.setMessage(resMap.get("message").toString());
							
							activity.finish();
							
							final Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									GBSdkAPI.notifyChanged(loginResult);
								}
							}, 2000);
						}
					}
				}
		
				@Override
				public void onError(VolleyError error) {
					Log.d("CH_log", "loginRequest error");
					
					// After a network error, initRequest runs again to get a fresh client token
					// before the user is told the login failed.
					GBHttpHelper.getInstance().initRequest(
							activity,
							GBSdkAPI.getInstance().mClientId,
	    					GBSdkAPI.getInstance().mClientSecret,
	    					GBSdkAPI.getInstance().gameCode,
	    	    	    	GBSdkAPI.getInstance().payKey);

					if(type == COMMOMN_LOGIN_REQUEST) {
						CustomerToast.showToast(activity, ResourceUtil.getStringId(activity, "nortalio_account_or_pwd_error"));
					} else {
						CustomerToast.showToast(activity, ResourceUtil.getStringId(activity, "nortalio_login_error"));
					}
					
					GBLog.i("Login Error");
					GBSdkAPI.notifyChangeError(error);
					activity.finish();
				}
			};
		
			Map<String, String> map = null;
			String url = null;
			// Each type sets both map and url. Any other value leaves map null, so map.toString
			// throws below and the catch reports the error.
			switch (type) {
    			case COMMOMN_LOGIN_REQUEST:
    				map = getCommonLoginParames(parame1, parame2);
    				url = "https://auth." + GBSdkAPI.getInstance().getMainUrl() + "/o/mobile/login/standard";
    				
    				GBLog.i(url);
    				break;
    			case FACEBOOK_LOGIN_REQUEST:
    				map = getFacebookLoginParames(parame1, parame2);
    				url = "https://auth." + GBSdkAPI.getInstance().getMainUrl() + "/o/mobile/login/FaceBook";
    				
    				break;
    			case SIGNIN_REQUEST:
    				map = getSignInParamess(parame1, parame2);
    				url = "https://auth." + GBSdkAPI.getInstance().getMainUrl() + "/o/mobile/login/registeAccount";
    				
    				break;
    			case TOURIST_REQUEST:
    				map = getTouristParames();
    				url = "https://auth." + GBSdkAPI.getInstance().getMainUrl() + "/o/mobile/login/ExpUser";
    				
    				break;
    			case BIND_ACCOUNT_REQUEST:
    				map = getBindLoginParames(parame1, parame2);
    				url = "https://auth." + GBSdkAPI.getInstance().getMainUrl() + "/o/mobile/login/ExpUser/bindAccount";
    				
    				break;
    			default:
    				break;
			}
			GBLog.i(url);
			GBLog.i(map.toString());
			// All the map builders put accessToken in through getUserBaseParames, so this stops
			// logins made before a successful initRequest; the activity is closed and no request
			// is sent.
			if(map.get("access_token") == null || map.get("access_token").toString().equals("")) {
				CustomerToast.showToast(activity, ResourceUtil.getStringId(activity, "gb_access_token_null"));
				
				activity.finish();
				GBLog.i("gb_access_token_null");
				return;
			}
			
			Log.d("CH_log", "loginRequest url : " + url);
			netEngine.addPostTask(url, map, httpcallback);
        } catch(Exception e) {
        	GBLog.d("3_GBSdkAPI_error");
        	
            e.printStackTrace();
            GBSdkAPI.notifyChangeError(e);
        }
	}
	
	//========================================
	//NortalioPay 第三方充值
	//========================================
	public void thirdPayRequest(final Activity activity, final IGBCallback callback) {
		
		IGBNetCallback netcallback = new IGBNetCallback() {
			
		    @Override
		    public void onResponse(String result) {
		    	
		        try {
		        	
		        	// The reply body is passed on unparsed as a success message; a null body
		        	// produces no callback at all.
		        	if(result != null) {
		        	    Result callResult = new Result();
                        callResult.setMessage(result);
                        callResult.setCode(GBConstants.RESPONSE_SUCCESS);
                          
                        callback.onResponse(callResult);
		        	}
		        } catch (Exception ex) {
		            callback.onError(ex);
		            ex.printStackTrace();
		        }
		    }
			
			@Override
		    public void onError(VolleyError error) {
		        if(error.getMessage()==null)
		        	error.printStackTrace();
				callback.onError(error);
		    }
		};
		
		// The map sends loginAccessToken and GBSdkAPI's current serverId and role fields, so it
		// belongs after login and role selection.
		netEngine.addPostTask("https://pay." + GBSdkAPI.getInstance().getMainUrl() + "/channels/gamebosspay/index", getThirdPayParames(), netcallback);
	} 
	
	//========================================
	//ReadInfoRequest 檢查活動是否開啟
	//========================================
	public void readInfoRequest(final Activity activity, final IGBCallback callback) {
		
		IGBNetCallback netcallback = new IGBNetCallback() {
			
		    @Override
		    public void onResponse(String result) {
		    	
		        try {
		            // A non-empty "announcementUrl" becomes a success whose message is the URL,
		            // and an empty one becomes RESPONSE_FAIL. A missing key throws and reaches
		            // callback.onError.
		            Map resMap = Json2ObjectUtil.parserToMap(result);
		        	if(resMap != null) {
		        		
		        		//获取 announcementUrl
		        		String announcementUrl = resMap.get("announcementUrl").toString();
		        		Result callResult = new Result();
		        		if(announcementUrl != null && announcementUrl.length() > 0) {
        			        callResult.setMessage(announcementUrl);
                            callResult.setCode(GBConstants.RESPONSE_SUCCESS);//0-->有的花

                            callback.onResponse(callResult);
		        		} else {
		        			callResult.setCode(GBConstants.RESPONSE_FAIL);//2-->空的
		        			
		        			callback.onResponse(callResult);
		        		}
		        	}
		        } catch (Exception ex) {
		        	callback.onError(ex);
		        	ex.printStackTrace();
		        }
		    }
			
			@Override
		    public void onError(VolleyError error) {
		        if(error.getMessage()==null)
		        	error.printStackTrace();
		        callback.onError(error);
		    }
		};
		
		netEngine.addGetTask("https://api." + GBSdkAPI.getInstance().getMainUrl() + "/mobile/game/checkActivityIsOpen", getReadInfoParames(), netcallback);
	}
	
	//========================================
	//AgreeBookRequest 取得條款內容
	//========================================
	public void agreeBookRequest(final Activity activity, int index, final IGBCallback callback) {
		
		IGBNetCallback netcallback = new IGBNetCallback() {
			
		    @Override
		    public void onResponse(String result) {
		    	
		        try {
		            // A non-empty "message" holds the terms text and is returned as success; an
		            // empty one gives RESPONSE_FAIL with no message.
		            Map resMap = Json2ObjectUtil.parserToMap(result);
		        	if(resMap != null) {
		        		
		        		//获取 message
		        		String agreeBookText = resMap.get("message").toString();
		        		
		        		Result callResult = new Result();
		        		if(agreeBookText != null && agreeBookText.length() > 0) {
        			        callResult.setMessage(agreeBookText);
                            callResult.setCode(GBConstants.RESPONSE_SUCCESS);//0-->有的花

                            callback.onResponse(callResult);
		        		} else {
		        			callResult.setCode(GBConstants.RESPONSE_FAIL);//2-->空的
		        			
		        			callback.onResponse(callResult);
		        		}
		        	}
		        } catch (Exception ex) {
		        	callback.onError(ex);
		        	ex.printStackTrace();
		        }
		    }
			
			@Override
		    public void onError(VolleyError error) {
		        if(error.getMessage()==null)
		        	error.printStackTrace();
		        callback.onError(error);
		    }
		};
		
		// The index becomes the last characters of the path; index 2 asks for
		// ".../agreebook/agreebook2". The queue is fetched from the given activity, so this call
		// does not depend on the netEngine field.
		String url = "https://api." + GBSdkAPI.getInstance().getMainUrl() + "/mobile/game/agreebook/agreebook" + index;
		Log.d("CH_log", "addGetTask : " + url);
		GBInternetEngine.getIntance(activity).addGetTask(url, null, netcallback);
	} 
	
	//========================================
	//personalInfoRequest  基于登录用户的信息
	//========================================
	public void personalInfoRequest(final Activity activity) {
		IGBNetCallback callback = new IGBNetCallback() {
			
		    @Override
		    public void onResponse(String result) {
		    	
		        try {
		            // A "code" key means the token check failed; only "1001" opens the login
		            // screen in failure mode, and other codes are ignored. A normal reply must
		            // contain all seven account fields, which go to the login screen as extras.
		            Map resMap = Json2ObjectUtil.parserToMap(result);
		        	if(resMap != null) {
		        		//僅當驗證失敗才回傳code  跳回登入介面
		        		if(resMap.containsKey("code")) {
		        			if(resMap.get("code").toString().equals("1001")) {
		        				
		        				Intent failIntent = new Intent(activity, NortalioLoginActivity.class);
		                        failIntent.putExtra("login_key", "personal_info_fail");
		                        activity.startActivity(failIntent);
		        			}
		        		} else {
		        			//获取 Uid
			        		String Uid = resMap.get("Uid").toString();
			        		//获取 AccID
			        		String AccID = resMap.get("AccID").toString();
			        		//获取 AccName
			        		String AccName = resMap.get("AccName").toString();
			        		//获取 AccBirthday
			        		String AccBirthday = resMap.get("AccBirthday").toString();
			        		//获取 AccEmail
			        		String AccEmail = resMap.get("AccEmail").toString();
			        		//获取 AccIDNo
			        		String AccIDNo = resMap.get("AccIDNo").toString();
			        		//获取 AccPhone
			        		String AccPhone = resMap.get("AccPhone").toString();
			        		
			        		Intent intent = new Intent(activity, NortalioLoginActivity.class);
							intent.putExtra("Uid", Uid);
        			        intent.putExtra("AccID", AccID);
        			        intent.putExtra("AccName", AccName);
        			        intent.putExtra("AccBirthday", AccBirthday);
        			        intent.putExtra("AccEmail", AccEmail);
        			        intent.putExtra("AccIDNo", AccIDNo);
        			        intent.putExtra("AccPhone", AccPhone);
							intent.putExtra("login_key", "personal_info");
							activity.startActivity(intent);
		        		}
		        	}
		        } catch (Exception ex) {
		        	ex.printStackTrace();
		        }
		    }
			
			@Override
		    public void onError(VolleyError error) {
		        if(error.getMessage()==null)
		        	error.printStackTrace();
			}
		};
		
		netEngine.addGetTask("https://auth." + GBSdkAPI.getInstance().getMainUrl() + "/o/user/me", getPersonInfoParames(), callback);
	} 
	
	//========================================
	//PushServerIdRequest 每次選擇伺服器進入遊戲
	//========================================
	public void pushServerIdRequest(String serverId) {
		// The chosen server id is stored before the request, so it is kept even if the request
		// fails.
		enterGameServerId = serverId;
		
	 	IGBNetCallback callback = new IGBNetCallback() {
			
		    @Override
		    public void onResponse(String result) {
		    }
			
			@Override
		    public void onError(VolleyError error) {
				error.printStackTrace();
			}
		};
		
		//AppsFlyer Event-進入遊戲
    	GBAppsFlyer.getIntance(GBSdkAPI.getInstance().mActivity).event5AfterEnterGame();
		
		// Plain http to the game subdomain; serverId "12" gives a path ending in "touch-s12". The
		// reply is ignored; only errors are printed.
		String url = "http://" + gameCode + "." + GBSdkAPI.getInstance().getMainUrl() + "/game/touch-s" + serverId;
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("Uid", userId);
		map.put("roleID", GBSdkAPI.getInstance().roleID);//角色編號
		map.put("roleName", GBSdkAPI.getInstance().roleName);//角色名稱
		map.put("platform", "android");
		map.put("deviceID", DevicesInfo.getInstance(mActivity).getAndroidId());
		
		netEngine.addGetTask(url, map, callback);
	} 
	
	//========================================
	//檢查目前登入帳號是否有遊戲公告
	//========================================
	public void checkNewsRequest() {
		
		IGBNetCallback callback = new IGBNetCallback() {
			
		    @Override
		    public void onResponse(String result) {
		    	
		        try {
		            Map resMap = Json2ObjectUtil.parserToMap(result);
		            // The reply's "code" is parsed as an int into isShowNotice; a non-numeric code
		            // or a null map throws and resets it to 0, and a reply without "code" leaves
		            // it unchanged.
		            if(resMap.containsKey("code")) {
					    isShowNotice = Integer.valueOf(resMap.get("code").toString());
		            }
		        } catch (Exception ex) {
		        	ex.printStackTrace();
		        	isShowNotice = 0;
		        }
		    }
			
			@Override
		    public void onError(VolleyError error) {
				error.printStackTrace();
			}
		};
		
		String url = "https://api." + GBSdkAPI.getInstance().getMainUrl() + "/mobile/game/checkNews/" + gameCode;
		
		netEngine.addGetTask(url, null, callback);
	} 
	
    /**
     * 绑定账号登陆
     */
    private Map<String, String> getBindLoginParames(String userName, String pwd) {
        // Bind requests use the basic map without device model fields and send the tourist marker
        // "ExpUser,android" in "params".
        Map<String, String> map = getUserBaseParames();
        map.put("AccID", userName);
        map.put("AccPWD", pwd);
        map.put("partner", "");
		map.put("params", "ExpUser,android");

        return map;
    }

    /**
     * FacebookLogin
     */
    private Map<String, String> getFacebookLoginParames(String userName, String userEmail) {
        DevicesInfo devices = DevicesInfo.getInstance(mActivity);

        Map<String, String> map = getUserBase2Parames();
		// The name and email are trimmed, so null arguments throw a NullPointerException, which
		// loginRequest's catch reports.
		map.put("AccID", userName.trim());
		map.put("AuthUid", userName.trim());
		map.put("AccEmail", userEmail.trim());
		map.put("thirdPlate", "FaceBook");
		map.put("partner", "");
		map.put("ip", devices.getLocalIpAddress());
		
		return map;
    }

	//========================================
	//新增取得GooglePlay的OredrId
	//========================================
	public void getGooglePlayOrderIdRequest(Bundle bundle, final IGBCallback callback) {
		
		// Payment needs a logged-in user; without userId a toast is shown and the caller's
		// callback is never called.
		if (userId == null) {//userId为空
			CustomerToast.showToast(mActivity, "please login");
			
			return;
		}
		
		payResult = PayResult.getInStance();
		
		IGBNetCallback httpcallback = new IGBNetCallback() {
			@Override
			public void onResponse(String result) {
				try {
					Map<String, String> resMap = Json2ObjectUtil.parserToMap(result);
					System.out.print("getGooglePlayOrderIdRequest-->"+resMap.toString());
                    
                    if(resMap != null) {
                    	// The returned "orderId" is stored in heima_order_id for
                    	// verifyOrderRequest and placed on the shared payResult before the caller
                    	// is answered.
                    	heima_order_id = resMap.get("orderId").toString();
                    
                    	payResult.setNortalioOrderId(heima_order_id);
                    	payResult.setStatus("success");
                    	payResult.setCode(GBConstants.RESPONSE_SUCCESS);
                    	payResult.setMessage("获取googleplay订单号成功");
                    	
                    	callback.onResponse(payResult);
                    	GBLog.i("获取googleplay订单号成功");
                    }
                    else
                    {
                    	payResult.setStatus("fail");
                    	payResult.setCode(GBConstants.RESPONSE_FAIL);
                    	payResult.setMessage("获取googleplay订单号失败");

                    	callback.onResponse(payResult);
                    	GBLog.i("获取googleplay订单号失败");
            			
        				CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "nortalio_get_heima_oriderid_fail"));
                    }
				} catch (Exception ex) {
					CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "nortalio_get_heima_oriderid_fail"));
					ex.printStackTrace();
				}
			}
			
			@Override
			public void onError(VolleyError error) {
				// Errors without a message are only printed and the caller is not answered; other
				// errors give the caller RESPONSE_ERROR on the shared payResult.
				if(error.getMessage()==null)
				error.printStackTrace();
				else {
					payResult.setStatus("fail");
                	payResult.setCode(GBConstants.RESPONSE_ERROR);
                	payResult.setMessage("获取googleplay订单号错误");
                	
                	GBLog.i("获取googleplay订单号错误");
        			
        			CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "nortalio_get_google_orderid_exception"));
				    
					callback.onResponse(payResult);
				}
			}
		};
		
		Log.d("CH_log", "prepare mobile/pay/googlePurchase");
		// The parameter map is built right here, outside any try, so a bundle missing a required
		// key throws straight to this method's caller.
		netEngine.addPostTask("https://auth." + GBSdkAPI.getInstance().getMainUrl() + "/o/mobile/pay/googlePurchase", getGooglePlayOrderIdParames(bundle), httpcallback);
	}
	
	
	/**
	 * A cancelled java.util.Timer cannot schedule again, so a new one replaces it for each retry.
	 * The verify then runs again 5000 ms later on the timer's background thread.
	 */
	public void doAgainVerifyOrderRequest(final IGBCallback callback) {
		
		Log.d("CH_log", "doAgainVerifyOrderRequest");
		callbackforTimer = callback;
		verifyOrderRequestTimer.cancel();
    	verifyOrderRequestTimer = new Timer(true);
    	verifyOrderRequestTimer.schedule(new VerifyOrderRequestTimerTask(), 5000);
	}
	
	/**
	 * Runs the stored callback through verifyOrderRequest, using the singleton because the timer
	 * thread holds no other reference.
	 */
	private class VerifyOrderRequestTimerTask extends TimerTask {
		@Override
		public void run() {
		   Log.d("CH_log", "verifyOrderRequestTimer");
		   if (callbackforTimer != null) {
		   	   Log.d("CH_log", "callbackforTimer != null");
			   GBHttpHelper.getInstance().verifyOrderRequest(callbackforTimer);
		   }
		}
	}
	
	
	//========================================
	//订单验证
	//======================================== 
	public void verifyOrderRequest(final IGBCallback callback) {
		
		IGBNetCallback httpcallback = new IGBNetCallback() {

			@Override
			public void onResponse(String result) {
				// Code "1000" means the purchase verified. "revenue" and "price" are parsed as
				// ints and default to 0 when absent, and a price of 0 shows a warning toast.
				Map<String, String> resMap = Json2ObjectUtil.parserToMap(result);
				Log.v("verify", "verifyOrderRequest--->" + resMap.toString());

				if (resMap != null) {
					
					//GB 1000 代表支付验证成功
					if (resMap.get("code").toString().equals("1000")) {

						Result verifyResult = new Result();
						verifyResult.setMessage("验证成功");
						verifyResult.setCode(GBConstants.RESPONSE_SUCCESS);
						verifyResult.setType(GBConstants.GBCallbackType.VERIFY);
						verifyResult.setStatus("success");
						
						if(resMap.get("revenue") != null)
						{
							Log.d("verifyOrderRequest", "revenue is" + resMap.get("revenue").toString());

							verifyResult.setRevenue(Integer.valueOf(resMap.get("revenue").toString()));
						}
						else
						{
							Log.d("verifyOrderRequest", "revenue no request");
							verifyResult.setRevenue(0);
						}
						if(resMap.get("price") != null)
						{
							Log.d("verifyOrderRequest", "price is" + resMap.get("price").toString());

							verifyResult.setPrice(Integer.valueOf(resMap.get("price").toString()));
						}
						else
						{
							Log.d("verifyOrderRequest", "price no request");

							verifyResult.setPrice(0);
						}
						
						if(verifyResult.getPrice() == 0)
						{
                        	CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "nortalio_google_verify_price0"));
                			Log.d("CH_log","verifyResult.getPrice() == 0");
						}
						
						if(resMap.get("price") != null && resMap.get("price").toString().equals("0")) {
							// The purchase JSON is read back from preferences under the same "
							// purchase" key used by getVerifyOrderParames, and its "orderId" is
							// shown in the pay error dialog next to heima_order_id.
							Map<String, String> purchaseMap = Json2ObjectUtil.parserToMap(ShareFileUtil.getSingleString(mActivity, " purchase"));
							GBSdkAPI.getInstance().showPayErrorMsg(mActivity, "儲值失敗(發送失敗)", heima_order_id, purchaseMap.get("orderId").toString());
						}
						else {
							CustomerToast.showToast(mActivity, "發送成功");
						}
						
						callback.onResponse(verifyResult);
					}
					else {
						
						Log.d("CH_log","驗證失敗 code != 1000");
						
						Map<String, String> purchaseMap = Json2ObjectUtil.parserToMap(ShareFileUtil.getSingleString(mActivity, " purchase"));
						GBSdkAPI.getInstance().showPayErrorMsg(mActivity, "儲值失敗(訂單驗證失敗)", heima_order_id, purchaseMap.get("orderId").toString());

						Result verifyResult = new Result();
						verifyResult.setMessage(resMap.get("message").toString());
						verifyResult.setCode(GBConstants.RESPONSE_FAIL);
						verifyResult.setType(GBConstants.GBCallbackType.VERIFY);
						verifyResult.setStatus("fail");

						callback.onResponse(verifyResult);
					}
				}
				else {
					
					Log.d("CH_log","google_pay_error1");
					
					Map<String, String> purchaseMap = Json2ObjectUtil.parserToMap(ShareFileUtil.getSingleString(mActivity, " purchase"));
					GBSdkAPI.getInstance().showPayErrorMsg(mActivity, "儲值失敗(api回傳空值)", heima_order_id, purchaseMap.get("orderId").toString());
					
					Result verifyResult = new Result();
					verifyResult.setMessage("api回傳空值");
					verifyResult.setCode(GBConstants.RESPONSE_FAIL);
					verifyResult.setType(GBConstants.GBCallbackType.VERIFY);
					verifyResult.setStatus("fail");

					callback.onResponse(verifyResult);
				} 
			}

			@Override
			public void onError(VolleyError error) {
				
				Log.d("CH_log", "onError ==> GBSdkAPI.getInstance().countOfVerifyOrder  : " + GBSdkAPI.getInstance().countOfVerifyOrder);
				
				// Each network error raises GBSdkAPI's shared counter and retries after 5 seconds
				// while it stays below 4. Example: starting from 0, errors raise it to 1, 2 and 3
				// and retry, and the fourth error reaches 4 and reports failure.
				GBSdkAPI.getInstance().countOfVerifyOrder = GBSdkAPI.getInstance().countOfVerifyOrder + 1;
				
				if(GBSdkAPI.getInstance().countOfVerifyOrder < 4)
				{
					doAgainVerifyOrderRequest(callback);
				}
				else
				{
					Log.d("CH_log","google_pay_error2 count == 4");

					Map<String, String> purchaseMap = Json2ObjectUtil.parserToMap(ShareFileUtil.getSingleString(mActivity, " purchase"));
					GBSdkAPI.getInstance().showPayErrorMsg(mActivity, "儲值失敗(網路問題失敗)", heima_order_id, purchaseMap.get("orderId").toString());

					Result verifyResult = new Result();
					verifyResult.setMessage(error.getMessage());
					verifyResult.setCode(GBConstants.RESPONSE_FAIL);
					verifyResult.setType(GBConstants.GBCallbackType.VERIFY);
					verifyResult.setStatus("fail");

					callback.onResponse(verifyResult);
				}
			}
		};
		
		// 訂單驗證
		netEngine.addPostTask("https://auth." + GBSdkAPI.getInstance().getMainUrl() + "/o/mobile/pay/googlePurchase/" + heima_order_id, getVerifyOrderParames(), httpcallback);
		
		Log.d("CH_log", "do http GBSdkAPI.getInstance().countOfVerifyOrder : " + GBSdkAPI.getInstance().countOfVerifyOrder);
	}
	
	public Map<String, String> getVerifyOrderParames() {
		Map<String, String> map = new HashMap<String, String>();
		// Sends the stored signature and purchase data as they are, together with the current
		// access token and a millisecond timestamp.
		map.put("dataSignature", ShareFileUtil.getSingleString(mActivity, "datasign"));
		map.put("purchaseData", ShareFileUtil.getSingleString(mActivity, " purchase"));
		map.put("access_token", accessToken);
		map.put("packageName", mActivity.getPackageName());
		map.put("timestamp", System.currentTimeMillis() + "");
		map.put("gameCode", gameCode);
		
		GBLog.i("getVerifyOrderParames--->" + map.toString());
		return map;
	}
	
	/**
	 * 将字符串以 Base64 (NO_WRAP) 编码
	 * 
	 * @param param
	 *            待编码字符串
	 * @return 编码后的字符串，param 为 null 时返回 null
	 */
	private static String encodeByBase64(String param) {
		// NO_WRAP keeps line breaks out of the form value; getBytes uses the platform default
		// charset.
		return param == null ? null : Base64.encodeToString(param.getBytes(), Base64.NO_WRAP);
	}
	
	/**
	 * getOrderID Params
	 */
	public Map<String, String> getGooglePlayOrderIdParames(Bundle bundle) {
		DevicesInfo devices = DevicesInfo.getInstance(mActivity);

		Map<String, String> map = new HashMap<String, String>();

		// The bundle must contain "sku", "serverId", "roleName", "roleLevel" and "payextinfo"; any
		// missing key makes get return null and toString throw. The sku is also kept in productId.
		productId = bundle.get("sku").toString();

		System.out.println("getGooglePlayOrderIdParames-->" + bundle.toString());
		map.put("userId", userId);
		map.put("creditId", "");
		map.put("goodsId", bundle.get("sku").toString()); //商品的id
		map.put("moneyType", "TWD");
		map.put("serverCode", bundle.get("serverId").toString());//伺服器編號
		map.put("payFrom", "nortalio");
		map.put("roleName", bundle.get("roleName").toString());
		map.put("roleLevel", bundle.get("roleLevel").toString());
		// The caller's pass-through payextinfo is Base64-encoded before it goes into "state".
		map.put("state", encodeByBase64(bundle.get("payextinfo").toString()));//儲值透傳參數
		map.put("access_token", accessToken);
		map.put("appPlatform", "e00001");
		map.put("gameCode", gameCode);
		map.put("mac", devices.getLocalMacAddress());
		
		map.put("imei", devices.getImei());
		map.put("ip", devices.getLocalIpAddress());
		map.put("androidid", devices.getAndroidId());
		map.put("region", "cd");
		map.put("packageName", mActivity.getPackageName());
		map.put("versionCode", devices.getGameVersion() + "");
		map.put("timestamp", System.currentTimeMillis() + "");
		
		return map;
	}
	
	
    /**
     * 一般登陆参数
     */
    private Map<String, String> getCommonLoginParames(String userName, String pwd) {
        // Same fields as sign-up: the device map plus name, password, empty "params" and the local
        // IP; only the endpoint differs.
        DevicesInfo devices = DevicesInfo.getInstance(mActivity);

        Map<String, String> map = getUserBase2Parames();
		map.put("AccID", userName);
		map.put("AccPWD", pwd);
		map.put("params", "");
		map.put("ip", devices.getLocalIpAddress());
		
		return map;
    }
    
    /**
     * SignIn参数
     */
    private Map<String, String> getSignInParamess(String userName, String pwd) {
    	DevicesInfo devices = DevicesInfo.getInstance(mActivity);

    	Map<String, String> map = getUserBase2Parames();
		map.put("params", "");
		map.put("AccID", userName);
		map.put("AccPWD", pwd);
		map.put("ip", devices.getLocalIpAddress());
        
        return map;
    }
    
    /**
     * InitParames 
     */
    public Map<String, String> getInitParames(String clientId, String clientSecret) {
        // client_credentials grant used by initRequest; it needs no user, only the client id and
        // secret.
        Map<String, String> map = new HashMap<String, String>();
        map.put("client_id", clientId);
        map.put("client_secret", clientSecret);
        map.put("grant_type", "client_credentials");
        map.put("scope", "android");
        return map;
    }

    /**
     * 快速登入参数
     */
    private Map<String, String> getTouristParames() {
        DevicesInfo devices = DevicesInfo.getInstance(mActivity);

        Map<String, String> map = getUserBase2Parames();
        map.put("params", "");
        // The tourist account is keyed by the device's Android id, used both as AccID and as
        // AuthUid, so the same device maps back to the same account.
        map.put("AccID", devices.getAndroidId());
        map.put("AuthUid", devices.getAndroidId());
        map.put("AccEmail", "");//遊客帳號無需email
        map.put("thirdPlate", "ExpUser");//綁定遊客新加入的參數
        map.put("ip", devices.getLocalIpAddress());
        return map;
    }
    
    /**
     * 登入的包含phone的参数
     */
    private Map<String, String> getUserBase2Parames() {
        // Adds IMEI, OS version and device name to the basic map for the login, sign-up, Facebook
        // and tourist flows.
        DevicesInfo devices = DevicesInfo.getInstance(mActivity);

        Map<String, String> map = getUserBaseParames();
        map.put("imei", devices.getImei());  
        map.put("referrer", "");  
        
        map.put("systemVersion", devices.getSystemVersion());
        map.put("deviceType", devices.getDevicesName());
        
        return map;
    }

    /**
     *  基本参数
     */
    private Map<String, String> getUserBaseParames() {
        // Common fields for every login-type request. The timestamp is taken when the map is
        // built, and access_token is the current accessToken, which loginRequest checks before
        // sending.
        DevicesInfo devices = DevicesInfo.getInstance(mActivity);
        Map<String, String> map = new HashMap<String, String>();
        map.put("mac", devices.getLocalMacAddress());
        map.put("appPlatform", "e00001");
        map.put("language", "zh_HK");
        map.put("platform", "android");
        map.put("androidid", devices.getAndroidId());
        map.put("advertiser", "kuaifa_guanggao");
        map.put("region", "ch");
        map.put("packageName", mActivity.getPackageName());
        map.put("versionCode", devices.getGameVersion() + "");
        map.put("timestamp", System.currentTimeMillis() + "");
        map.put("gameCode", gameCode);
        map.put("access_token", accessToken);
        return map;
    }
    
    private Map<String, String> getEventParames() {
		// Reads device info through GBSdkAPI's activity rather than mActivity, so afEventBackup
		// works before initRequest has stored an activity.
		DevicesInfo devices = DevicesInfo.getInstance(GBSdkAPI.getInstance().mActivity);
		Map<String, String> map = new HashMap<String, String>();
		
		map.put("deviceID", devices.getAndroidId());
		map.put("platform", "android");
		
		return map;
	}
	
	private Map<String, String> getThirdPayParames() {
        Map<String, String> map = new HashMap<String, String>();
		map.put("gameCode", gameCode);
		map.put("serverId", GBSdkAPI.getInstance().serverId);
		// Uses the login token, not the client token, for the third-party pay page.
		map.put("access_token", loginAccessToken);
        
		map.put("roleID", GBSdkAPI.getInstance().roleID);
		map.put("roleName", GBSdkAPI.getInstance().roleName);
		
		return map;
	} 
    
	private Map<String, String> getReadInfoParames() {
        Map<String, String> map = new HashMap<String, String>();
		map.put("gameCode", gameCode);
		map.put("timestamp", System.currentTimeMillis() + "");
		
		return map;
	} 
    
    private Map<String, String> getAgreeBookParames() {
        Map<String, String> map = new HashMap<String, String>();
        
        return map;
    }
    
    private Map<String, String> getPersonInfoParames() {
        Map<String, String> map = new HashMap<String, String>();
		// Shared by personalInfoRequest and updatePasswordRequest; both need a finished login.
		map.put("access_token", loginAccessToken);
		
		return map;
	} 
	
	/**獲取AccesToke後所需要的相對應參數**/
    private Map<String, String> getGameInfoParames() {
        Map<String, String> map = new HashMap<String, String>();
		// Sent by getGameInfoBeforeInit, which normally runs before any login, so the token here
		// can still be null.
		map.put("access_token", loginAccessToken);
        
		return map;
	} 
    
    //==========================================
    //找回密禸 ForgetPassword (Email)
    //==========================================
    public void findPasswordRequest(final Activity activity, final String email) {
    	
		IGBNetCallback netcallback = new IGBNetCallback() {
		    @Override
		    public void onResponse(String result) {
				try {
					Map<String, String> resMap = Json2ObjectUtil.parserToMap(result);
					if(resMap != null) {
						// "status" decides which toast is shown. Reading "message" keeps no value
						// but throws when the key is absent, so such replies go to the catch;
						// every path finishes the activity.
						String status = resMap.get("status").toString();
						resMap.get("message").toString();
						
						if(status.equals("success")) {
							CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "nortalio_pwd_sent_to_email"));//"密码已发送至您的邮箱"
						} else {
							CustomerToast.showToast(mActivity, "密碼輸入錯誤");
						}
					}
					
					activity.finish();
				} catch (Exception ex) {
					activity.finish();
					GBSdkAPI.notifyChangeError(ex);
					ex.printStackTrace();
				}
		    }

			@Override
		    public void onError(VolleyError error) {
				activity.finish();
				
				GBSdkAPI.notifyChangeError(error);
				
				if(error.getMessage()==null)
					error.printStackTrace();
		    }
		};
		
		netEngine.addPostTask("https://auth." + GBSdkAPI.getInstance().getMainUrl() + "/o/mobile/login/forgotPwd", getForgotPwdParames(email), netcallback);
	}
	
	private Map<String, String> getForgotPwdParames(final String email) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("access_token", accessToken);
		// The email is sent as the account id, together with the current accessToken.
		map.put("AccID", email);
		
		return map;
	}
    
    //==========================================
	//取得遊戲設定資訊
	//==========================================
	
	
    public void getGameInfoBeforeInit() {
		
		Log.d("CH_log", "getGameInfoBeforeInit");
		
		IGBNetCallback gameInfoCallback = new IGBNetCallback() {
			@Override
		    public void onResponse(String result) {
		    	
		        try {
		        	
		        	Log.d("CH_log", "getGameInfoBeforeInit onResponse : " + result);
		        	
		            Map resMap = Json2ObjectUtil.parserToMap(result);
		            
		        	if(resMap != null) {
		        		
		        		// On code "1000" the rule, fan-page, terms, version and store URLs are
		        		// saved first; the "GetAgreebook" broadcast is sent only after the terms
		        		// URLs are stored, so receivers can read them from this singleton.
		        		if(resMap.containsKey("code") && resMap.get("code").equals("1000")) {
		        				
		        				String memRuleUrl = resMap.get("memRuleUrl").toString();
		        				Log.d("CH_log", "memRuleUrl : " + memRuleUrl);
				        		GBHttpHelper.this.memRuleUrl = memRuleUrl;
		        				
				        		String url = resMap.get("fbFanUrl").toString();
				        		Log.d("CH_log", "fbFanUrl : " + url);
				        		GBHttpHelper.this.fansUrl = url;
				        		
				        		String book1 = resMap.get("agreebook1").toString();
				        		Log.d("CH_log", "book1 : " + book1);
				        		GBHttpHelper.this.agreeBook1 = book1;
				        		
				        		String book2 = resMap.get("agreebook2").toString();
				        		Log.d("CH_log", "book2 : " + book2);
				        		GBHttpHelper.this.agreeBook2 = book2;
				        		
				        		Log.d("CH_log", "sendBroadcast");
				        		
				        		// 發送廣播， 去提前得到Agreebook的內容
				                Intent agreebookBroadcast = new Intent("GetAgreebook");
				                GBSdkAPI.getInstance().mActivity.sendBroadcast(agreebookBroadcast);
				        		
				        		String androidCurrentVersion = resMap.get("androidCurrentVersion").toString();
				        		Log.d("CH_log", "androidCurrentVersion : " + androidCurrentVersion);
				        		GBHttpHelper.this.androidCurrentVersion = androidCurrentVersion;
				        		
				                String androidAppUrl = resMap.get("androidAppUrl").toString();
				                Log.d("CH_log", "androidAppUrl : " + androidAppUrl);
				                GBHttpHelper.this.androidAppUrl = androidAppUrl;
				                
				                String isShowNewsFirst = resMap.get("isShowNewsFirst").toString();
        		        		Log.d("CH_log", "isShowNewsFirst : " + isShowNewsFirst);
        		        		
        		        		// A test override, when set, replaces the server's isShowNewsFirst
        		        		// only the first time this runs. Example: the first call uses "1"
        		        		// from either source and sets isHaveShowNewsFirst, so later calls
        		        		// force "0".
        		        		if(null != GBSdkAPI.getInstance().testIsShowNewsFirst) {
        		        			
        		        			if(GBSdkAPI.getInstance().isHaveShowNewsFirst == false) {
        		        				Log.d("CH_log", "testIsShowNewsFirst : " + GBSdkAPI.getInstance().testIsShowNewsFirst);
        		        				isShowNewsFirst = GBSdkAPI.getInstance().testIsShowNewsFirst;
        		        				GBSdkAPI.getInstance().isHaveShowNewsFirst = true;
        		        			}
        		        			else {
        		        				Log.d("CH_log", "isShowNewsFirst set 0");
        		        				isShowNewsFirst = "0";
        		        			}
        		        		} else {
        		        			if(GBSdkAPI.getInstance().isHaveShowNewsFirst == false) {
        		        				GBSdkAPI.getInstance().isHaveShowNewsFirst = true;
        		        			}
        		        			else {
        		        				Log.d("CH_log", "isShowNewsFirst set 0");
        		        				isShowNewsFirst = "0";
        		        			}
        		        		}
				                
				              //获取当前版本号
							    PackageManager manager = GBSdkAPI.getInstance().mActivity.getPackageManager();
							    try {
							        PackageInfo info = manager.getPackageInfo(GBSdkAPI.getInstance().mActivity.getPackageName(), 0);
								    String version = info.versionName;
							        int verCode = info.versionCode;
	
							        Log.d("CH_log", "本软件的版本号：" + version + "/" + verCode);
	
                                    // A newer server version in Google mode only offers the update
                                    // dialog; it does not run the notice, terms or init steps
                                    // below.
                                    if(Integer.parseInt(GBHttpHelper.this.androidCurrentVersion) > verCode && GBSdkAPI.getInstance().getGoogleMode())
							        {
							        	Log.d("CH_log","確認最新版本");
							        	
							            new NortalioDialog(GBSdkAPI.getInstance().mActivity, new DialogInterface.OnClickListener() {
	                                        @Override
	                                        public void onClick(DialogInterface dialog, int which) {
	                                            //android app url open
	                                        	
							                	Intent intent = new Intent(GBSdkAPI.getInstance().mActivity, GBGooglePlay.class);
	                                        	intent.putExtra("url", GBHttpHelper.this.androidAppUrl);
	    	                        			
	    	                        			GBSdkAPI.getInstance().mActivity.startActivity(intent);
	                                        }
	                                    }, "提醒", "是否更新最新版本", "馬上更新", "").show();
							        }
							        else {
							        	
							        	//================================================
							        	//有最新消息 isShowNewsFirst = 1
							        	
							        	if(isShowNewsFirst.equals("1")) {
											Intent intent = new Intent(GBSdkAPI.getInstance().mActivity, NortalioLoginActivity.class);
									        intent.putExtra("login_key", "notice");
									        GBSdkAPI.getInstance().mActivity.startActivity(intent);
									    }
							        	
							        	//================================================
										/**第一次開啟遊戲才會進這流程**/
									    boolean userAgreed = GBSdkAPI.getInstance().mActivity.getSharedPreferences("GBDemo",0).getBoolean("user_agree", false);
									    if (!userAgreed) {
									        Intent intent = new Intent();
	                                        intent.setClass(GBSdkAPI.getInstance().mActivity, AgreeActivity.class);
	                                        GBSdkAPI.getInstance().mActivity.startActivity(intent);
									    }
									    else {
									    	//正常流程
							                GBHttpHelper.getInstance().initRequest(
	    					    		    		GBSdkAPI.getInstance().mActivity,
	    					    		    		GBSdkAPI.getInstance().mClientId,
	    					    	    	    	GBSdkAPI.getInstance().mClientSecret,
	    					    	    	    	GBSdkAPI.getInstance().gameCode,
	    					    	    	    	GBSdkAPI.getInstance().payKey);
									    }
							        }
								} catch (Exception ex) {
								}
				                
				                // Read after the version block, whose exceptions are swallowed, so
				                // noticeUrl is still stored when that block fails.
				                String noticeUrl = resMap.get("noticeUrl").toString();
				                Log.d("CH_log", "noticeUrl : " + noticeUrl);
				                GBHttpHelper.this.noticeUrl = noticeUrl;
		        		}
		        		else {
		        			Log.d("CH_log", "code != 1000 getGameInfoBeforeInit");
		        		}
		        	}
		        	else {
    					Log.d("CH_log", "resMap == null getGameInfoBeforeInit");
    				}
		        } catch (Exception ex) {
		        	ex.printStackTrace();
		        	Log.d("CH_log", "Exception getGameInfoBeforeInit" + ex);
		        }
		    }
			
			@Override
		    public void onError(VolleyError error) {
				Log.d("CH_log", "onError getGameInfoBeforeInit");
				
				// On a network error the retry dialog calls initRequest, not this method again, so
				// the stored URLs stay unset until a later game-info fetch.
				new NortalioDialog(GBSdkAPI.getInstance().mActivity, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	
                    	GBHttpHelper.getInstance().initRequest(
	    					    		GBSdkAPI.getInstance().mActivity,
	    					    		GBSdkAPI.getInstance().mClientId,
	    				  	    	    GBSdkAPI.getInstance().mClientSecret,
	    				  	    	    GBSdkAPI.getInstance().gameCode,
	    				  	    	    GBSdkAPI.getInstance().payKey);
                    }
                }, "提醒", "網路異常，請檢查網路狀態", "重試", "").show();
                
				if(error.getMessage()==null)
					error.printStackTrace();
		    }
		};

		StringBuilder sb = new StringBuilder("https://api." + GBSdkAPI.getInstance().getMainUrl() + "/mobile/game/" + GBSdkAPI.getInstance().gameCode + "/info/" + "android"); 	
		Log.d("CH_log", "do : " + sb.toString());
		// The queue is set here because this request can run before initRequest has ever set
		// netEngine.
		netEngine = GBInternetEngine.getIntance(GBSdkAPI.getInstance().mActivity);
		netEngine.addGetTask(sb.toString(), getGameInfoParames(), gameInfoCallback);
	}
    
    public void getFansUrl() {
		//Get fans url
		IGBNetCallback fansUrlCallback = new IGBNetCallback() {
			
		    @Override
		    public void onResponse(String result) {
		    	Log.d("CH_log", "onResponse get fanUrl");
		    	
		        try {
		    	    GBLog.i("Fans url json = " + result);
		            Map resMap = Json2ObjectUtil.parserToMap(result);
		        	if(resMap != null) {
		        		// Only a reply whose "code" equals "1" replaces fansUrl; any other reply
		        		// leaves the value from game info in place.
		        		if(resMap.containsKey("code") && resMap.get("code").equals("1")) {
		        			String url = resMap.get("url").toString();
		        			GBLog.i("Fans url  = " + url);
		        			GBHttpHelper.this.fansUrl = url;
		        		}
		        	}
		        } catch (Exception ex) {
		        	ex.printStackTrace();
		        }
		    }
			
			@Override
		    public void onError(VolleyError error) {
				Log.d("CH_log", "onError get fanUrl");
				
		        if(error.getMessage()==null)
		        	error.printStackTrace();
		    }
		};
		
		// gameCode must be set before this call, because it is appended as a path segment ahead of
		// the agent and Kind query.
		StringBuilder sb = new StringBuilder("https://api." + GBSdkAPI.getInstance().getMainUrl() + "/mobile/game/showGameUrl/");
		sb.append(gameCode);
		sb.append("?agent=NortaLio&Kind=FanPage");
		GBLog.i("Get fans base url = " + sb.toString());
		
		netEngine.addGetTask(sb.toString(), null, fansUrlCallback);
		
		Log.d("CH_log", "prepare get fanUrl");
	}
	
	//==========================================
    //修改密禸
    //==========================================
    public void updatePasswordRequest(final Activity activity, final String oldPwd, final String newPwd) {
    	
		IGBNetCallback personalInfoCallback = new IGBNetCallback() {
			
		    @Override
		    public void onResponse(String result) {
		    	
		        try {
		            // Step one reads the profile to learn AccID; the other fields are read only so
		            // that a reply missing any of them throws and stops the change. A reply with
		            // "code" does nothing and leaves the activity open.
		            Map resMap = Json2ObjectUtil.parserToMap(result);
		        	if(resMap != null) {
		        		
		        		//僅當驗證失敗才回傳code
		        		if(!resMap.containsKey("code")) {
			        		resMap.get("Uid").toString();
			        		//获取 AccID
			        		String AccID = resMap.get("AccID").toString();
			        		resMap.get("AccName").toString();
			        		resMap.get("AccBirthday").toString();
			        		resMap.get("AccEmail").toString();
			        		resMap.get("AccIDNo").toString();
			        		resMap.get("AccPhone").toString();

			        		IGBNetCallback netcallback = new IGBNetCallback() {
    					    	@Override
							    public void onResponse(String result) {
							    	try {
										Map<String, String> resMap = Json2ObjectUtil.parserToMap(result);
										if(resMap != null) {
											String status = resMap.get("status").toString();
											String message = resMap.get("message").toString();
											
											// On success the new password replaces the one saved
											// in preferences, so a later stored-credential login
											// uses it; every path finishes the activity.
											if(status.equals("success")) {
												Map<String, String> map = new HashMap<String, String>();
										    	map.put("pwd", newPwd);
										    	ShareFileUtil.setSharedPreference(activity, map);
										    	
												CustomerToast.showToast(mActivity, ResourceUtil.getStringId(mActivity, "nortalio_pwd_update_success"));//"密码修改成功"
											} else {
												CustomerToast.showToast(mActivity, message);
											}
										}
										
										activity.finish();
									} catch (Exception ex) {
										activity.finish();
										
										GBSdkAPI.notifyChangeError(ex);
										
										ex.printStackTrace();
									}
							    }
					
								@Override
							    public void onError(VolleyError error) {
									activity.finish();
									
									GBSdkAPI.notifyChangeError(error);
									
									if(error.getMessage()==null)
										error.printStackTrace();
							    }
							};
							
							// The password change is queued only from inside the profile reply, so
							// the two requests always run in that order.
							netEngine.addPostTask("https://auth." + GBSdkAPI.getInstance().getMainUrl() + "/o/mobile/login/changePwd", getUpdatePwdParames(oldPwd, newPwd, AccID), netcallback);
		        		}
		        	}
		        } catch (Exception ex) {
		        	ex.printStackTrace();
		        }
		    }
			
			@Override
		    public void onError(VolleyError error) {
		        if(error.getMessage()==null)
		        	error.printStackTrace();
			}
		};
		
		netEngine.addGetTask("https://auth." + GBSdkAPI.getInstance().getMainUrl() + "/o/user/me", getPersonInfoParames(), personalInfoCallback);
	}
	
	private Map<String, String> getUpdatePwdParames(final String oldPwd, final String newPwd, final String AccID) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("access_token", accessToken);
		map.put("AccPWD", oldPwd);
		map.put("newPwd", newPwd);
		map.put("AccID", AccID);
		
		return map;
	}
	
	public void afEventBackup(int eventCode) {
		
		IGBNetCallback eventCallback = new IGBNetCallback() {
			
		    @Override
		    public void onResponse(String result) {
		    	
		    	Log.d("CH_log", "afEventBackup onResponse");
		    	
		        try {
		            Map resMap = Json2ObjectUtil.parserToMap(result);
		        	if(resMap != null) {
		        		resMap.containsKey("code");
		        	}
		        } catch (Exception ex) {
		        	ex.printStackTrace();
		        }
		    }
			
			@Override
		    public void onError(VolleyError error) {
		        if(error.getMessage()==null)
		        	error.printStackTrace();
			}
		};
		
		String url;
		
		// Event codes 1 to 5 choose the open, loading1, loading2, login and role paths; code 4,
		// for example, posts to ".../events/login". Any other code returns without a request.
		switch(eventCode) {
			case 1:
				url = "https://api." + GBSdkAPI.getInstance().getMainUrl() + "/app_trace/" + GBSdkAPI.getInstance().gameCode + "/events/open";
				break;
			case 2:
				url = "https://api." + GBSdkAPI.getInstance().getMainUrl() + "/app_trace/" + GBSdkAPI.getInstance().gameCode + "/events/loading1";
				break;
			case 3:
				url = "https://api." + GBSdkAPI.getInstance().getMainUrl() + "/app_trace/" + GBSdkAPI.getInstance().gameCode + "/events/loading2";
				break;
			case 4:
				url = "https://api." + GBSdkAPI.getInstance().getMainUrl() + "/app_trace/" + GBSdkAPI.getInstance().gameCode + "/events/login";
				break;
			case 5:
				url = "https://api." + GBSdkAPI.getInstance().getMainUrl() + "/app_trace/" + GBSdkAPI.getInstance().gameCode + "/events/role";
				break;
			default:
				return;
		}
		
		Log.d("CH_log", "afEventBackup url : " + url);
		
		// The queue is created lazily from GBSdkAPI's activity because trace events can be sent
		// before init.
		if (netEngine == null)
			netEngine = GBInternetEngine.getIntance(GBSdkAPI.getInstance().mActivity);
		
		netEngine.addPostTask(url, getEventParames(), eventCallback);
	}
}
