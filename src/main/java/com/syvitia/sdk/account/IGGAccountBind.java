/*
 * Binds the current guest session to another account through server CGI calls, and checks or binds
 * a device key. Every method reads the access key from the shared
 * IGGAccountSession.currentSession, so a session must be set before any call. Results come back
 * only through the listener passed in, because every public method here returns void. Username and
 * password binds go through IGGService.CGIRequest and turn server errors into business code
 * strings. Google and Facebook binds run on an AsyncTask and pass the token to handleThirdBind,
 * which calls IGGLoginService and marks the session bound on success. The device methods use
 * CGIGeneralRequest and read errCode and result.0.return from the response JSON themselves.
 */
package com.syvitia.sdk.account;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.service.IGGLoginService;
import com.syvitia.sdk.service.IGGService;
import com.syvitia.util.MD5;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IGGAccountBind 提供Guest账号绑定操作。
 * <p>在您要直接通过代码而非调用某个界面绑定账号的情况下，可直接使用该类。
 */
public class IGGAccountBind {
	
	/**
	 * 请求码：处理GoogleAuthUtil.getToken 操作时的异常触发的恢复请求。
	 */
	public static final int REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR = 1002;
	/**
	 * 请求码：处理GoogleAuthUtil.getToken 操作时的异常触发的恢复请求。
	 */
	public static final int REQUEST_CODE_GOOGLEAUTHEXCEPTION = 1003;
	/**
	 * 请求码：处理GoogleAuthUtil.getToken 操作时的异常触发的恢复请求。
	 */
	public static final int REQUEST_CODE_RECOVER_FROM_AUTH_ERROR = 1001;
	private static final String TAG = "IGGAccountBind";
	
	
	/**
	 * 使用指定的用户名、密码、邮箱创建新帐号并进行绑定。
	 * <p>方法始终异步运行。
	 * <p>若绑定成功，则在 IGGBindListener 回调中第一个参数返回true。
	 * <p>若绑定失败，则回调中第一个参数返回false，并获取到错误信息。
	 * 
	 * @param userName 创建的用户名。
	 * @param password 创建的密码。
	 * @param email 创建的邮箱。
	 * @param listener 操作监听器。
	 * 
	 */
	public void bindToNewAccount(String userName, String password, String email,
			final IGGBindListener listener) {
		// The endpoint is resolved from a relative CGI path, so the host comes from IGGURLHelper's
		// configuration rather than from this class.
		final String API = IGGURLHelper.getCGIURL("/public/CreateIGGAccountByKey");
		
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("access_key", IGGAccountSession.currentSession.getAccesskey());
		parameters.put("m_game_id", IGGSDK.sharedInstance().getGameId());
		parameters.put("m_name", userName);
		parameters.put("m_pass", password);
		// The same password fills both m_pass and m_pass2, so the two fields always carry
		// identical values.
		parameters.put("m_pass2", password);
		parameters.put("email", email);		
		
		// The callback treats error.isNone() as success; responseJSON and responseRaw are not read
		// on either path.
		new IGGService().CGIRequest(API, parameters, new IGGService.CGIRequestListener() {
			
			@Override
			public void onCGIRequestFinished(IGGError error, JSONObject responseJSON,
					String responseRaw) {
				if(error.isNone()){
					// On success the business code is null and the description empty, matching the
					// listener contract that both matter only when success is false.
					listener.onBindFinished(true, null,"");
				} else {
					String businessCode ;
					String codeDescription = "";
					// Only BUSINESS errors carry the server JSON in userData, which is cast
					// directly to JSONObject to read errCode.
					if(error.getType() == IGGError.Type.BUSINESS){
						JSONObject userData = (JSONObject)error.userData;
						try {
							int errCode = userData.getInt("errCode");
							// The switch has only a default branch, so any errCode goes out as its
							// decimal string, e.g. 100042 becomes "100042", while
							// bindToExistingAccount maps the same code to "B101".
							switch (errCode) {
							default:
								businessCode = String.valueOf(errCode);
								break;
							}
						} catch (JSONException e) {
							// 在json对象中缺失errCode字段
							businessCode = "B000";
							// A missing errCode still reports "B000", the same code as a
							// non-business failure, so callers tell them apart only by this
							// description.
							codeDescription = "The errCode field is missing within the JSON object";
							e.printStackTrace();
							Log.e(TAG, codeDescription);
						}
					} else {
						// Non-business failures all collapse to "B000"; the description prefers
						// the wrapped exception's message and falls back to addtionalDescription
						// when there is none.
						businessCode = "B000";
							if(error.getOriginal()==null){
								codeDescription=error.addtionalDescription;
							}else{
								codeDescription=error.getOriginal().getMessage();
							}
							Log.d(TAG, "xxx: "+error.getType().toString());
					}

					// businessCode is assigned on every branch above, so the failure callback
					// always gets a non-null code.
					listener.onBindFinished(false, businessCode,codeDescription);
					
				}
				
			}
		});
		
	}
	
	/**
	 * 使用已有帐号的用户名和密码进行账号绑定。
	 * <p>明确指定使用哪个帐号进行绑定。
	 * 
	 * @param userName 用户名。
	 * @param password 密码。
	 * @param listener 操作监听器。
	 * 
	 */
	public void bindToExistingAccount(String userName, String password, final IGGBindListener listener){
		
		final String API = IGGURLHelper.getCGIURL("/public/GuestBindParentAccountByKey");
		
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("access_key", IGGAccountSession.currentSession.getAccesskey());
		parameters.put("m_game_id", IGGSDK.sharedInstance().getGameId());
		// Build.MODEL sends the device model name, a field the new-account request does not
		// include.
		parameters.put("m_device_type", Build.MODEL);
		parameters.put("m_name", userName);
		parameters.put("m_pass", password);
		
		new IGGService().CGIRequest(API, parameters, new IGGService.CGIRequestListener() {
			
			@Override
			public void onCGIRequestFinished(IGGError error, JSONObject responseJSON,
					String responseRaw) {
				if(error.isNone()){
					listener.onBindFinished(true,null,"");
				} else {
					String businessCode;
					String codeDescription = "";
					// Business errors are translated into the SDK's own codes; unlisted server
					// codes fall through unchanged as decimal strings.
					if(error.getType() == IGGError.Type.BUSINESS){
						JSONObject userData = (JSONObject)error.userData;
						try {
							int errCode = userData.getInt("errCode");
							// Trace: errCode 100031 or 100032 both become "B102", 100043 becomes
							// "B201", and 99 becomes "99".
							switch (errCode) {
							case 100042:
								businessCode  ="B101";
								break;
							case 100031:
							case 100032:
								businessCode  ="B102";
								break;
							case 100043:
								businessCode = "B201";
								break;
							case 100045:
								businessCode = "B202";
								break;
							default:
								businessCode = String.valueOf(errCode);
								break;
							}
						} catch (JSONException e) {
							// 在json对象中缺失errCode字段
							businessCode = "B000";
							codeDescription = "The errCode field is missing within the JSON object";
							e.printStackTrace();
							Log.e(TAG, codeDescription);
						}
					} else {
						// Transport or other non-business failures all report "B000", with the
						// exception message or the additional description as text.
						businessCode = "B000";

						if(error.getOriginal()==null){
							codeDescription=error.addtionalDescription;
						}else{
							codeDescription=error.getOriginal().getMessage();
						}
						
					}
					// Exactly one listener call happens per request: this one on failure, or the
					// success call above.
					listener.onBindFinished(false, businessCode,codeDescription);
				}
				
			}
		});
	
	}
	
	
	/**
	 * 绑定到Google Play。
	 * <p><strong>注意：</strong>
	 * <li>由于GoogleAuthUtil.getToken 方法不能在UI线程调用，此处被设计为内部异步执行操作。
	 * 
	 * @param account Google账号。
	 * @param activity 调用该方法的Activity，用于发起恢复请求（{@link #REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR}）。
	 * @param listener 操作监听器。
	 * 
	 */
	public void bindToGooglePlay(final String account, final Activity activity, final BindListener listener){
		
		// getToken blocks on network and must stay off the UI thread, so the whole Google flow
		// runs in doInBackground.
		AsyncTask<Object, Integer, Object> task = new AsyncTask<Object, Integer, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
            	try {
            		Log.i(TAG, "bindToGooglePlay account:"+account +" | context:"+IGGSDK.sharedInstance().getContext());
					// The scope string asks for an OAuth2 token covering both listed Google
					// scopes; the account name selects which signed-in account is used.
					String accessToken =
							GoogleAuthUtil.getToken(IGGSDK.sharedInstance().getContext(),
			            		account,
			                    "oauth2:https://www.googleapis.com/auth/plus.me https://www.googleapis.com/auth/userinfo.profile");

					// Invalidating right after fetching removes the token from Google's local
					// cache, so the next getToken call fetches a fresh one instead of the cached
					// value.
					GoogleAuthUtil.invalidateToken(IGGSDK.sharedInstance().getContext(), accessToken);

					//检查Google返回的accesstoken
	            	handleThirdBind("googleplus",  accessToken, listener);
				} catch (GooglePlayServicesAvailabilityException playEx) {
             		// GooglePlayServicesAvailabilityException is a subclass of
             		// UserRecoverableAuthException, so it has to be caught first or the Java
             		// compiler rejects the later catch; it reports (false, false).
             		playEx.printStackTrace();
             		// Google Play services is not available.
             		listener.onBindFinished(false, false);
	        		
				} catch (UserRecoverableAuthException userAuthEx) {
					// Start the user recoverable action using the intent returned by
					// getIntent()
					userAuthEx.printStackTrace();
					// This path calls no listener; the outcome returns to the caller's Activity
					// through onActivityResult with request code 1002, and the caller has to start
					// the bind again.
					activity.startActivityForResult(userAuthEx.getIntent(), REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
					
				} catch (GoogleAuthException authEx) {
					// This is probably unrecoverable.
					authEx.printStackTrace();

					// Other GoogleAuthException cases are reported as both not validated and not
					// handled by the server.
					listener.onBindFinished(false, false);
				} catch (IllegalArgumentException e) {
					// IllegalArgumentException from getToken is reported the same way as other
					// auth failures.
					e.printStackTrace();
					listener.onBindFinished(false, false);
				} catch (IOException e) {
					e.printStackTrace();
					listener.onBindFinished(false, false);
				}
				// There is no onPostExecute, so the failure callbacks in this task run on the
				// AsyncTask worker thread, not the UI thread.
				return null;
            }
		};
		// The single null argument only satisfies execute's varargs; doInBackground never reads
		// params.
		task.execute(new Object[]{null});
		
	}
	
	
	
	/**
	 * 绑定到Facebook。
	 * <p><strong>注意：</strong>
	 * <li>绑定请求在内部异步执行。
	 * 
	 * @param token Facebook认证Token。
	 * @param activity 调用该方法的Activity。
	 * @param listener 操作监听器。
	 * 
	 */
	public void bindToFacebook(final String token, final Activity activity, final BindListener listener){
		
		// Facebook gets no token fetch of its own; the task exists only to run handleThirdBind off
		// the calling thread.
		AsyncTask<Object, Integer, Object> task = new AsyncTask<Object, Integer, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
            	
            	try {
					// The catch below turns any exception thrown by handleThirdBind into (false,
					// false).
					handleThirdBind("Facebook", token,  listener);
					
				}  catch (Exception e) {
					e.printStackTrace();
					listener.onBindFinished(false, false);
				}	
				
				return null;
            }


		};
		task.execute(new Object[]{null});
		
	}


	/**
	 * Sends the platform name and token to the login service with the current access key. A
	 * service error gives (false, false). A "success" value of "1" gives (true, true) after
	 * marking the session bound. errCode "10024" gives (false, true), meaning the server handled
	 * the request without binding. Any other errCode gives (false, false).
	 */
	private void handleThirdBind(String platform, String token, final BindListener listener){
		IGGLoginService loginService = new IGGLoginService();
		loginService.thirdAccountBind(IGGAccountSession.currentSession.getAccesskey(),platform, token, new IGGLoginService.LoginOperationListener() {
			
			@Override
			public void onLoginOperationFinished(IGGError error,
												 Map<String, Object> userData) {
				if(!error.isOccurred()){
					// Both userData values are read as String, so the service has to supply
					// "success", and "errCode" whenever success is not "1".
					String success = (String) userData.get("success");
					if (success.equals("1")) {// success
						// The session flag is set before the listener runs, so a listener that
						// checks the session already sees it as bound.
						IGGAccountSession.currentSession.setHasBind(true);
						listener.onBindFinished(true,true);
					} else {
						String errCode = (String) userData.get("errCode");
						if(errCode.equals("10024")){
							listener.onBindFinished(false,true);
						}else{
							listener.onBindFinished(false,false);
						}

					}
					
				} else {
					listener.onBindFinished(false,false);
				}		
			}
		});
	
	}
	
	/**
	 * 查询Key绑定设备是否有绑定
	 *
	 * @param deviceId 想要绑定的唯一设备码。
	 * @param listener 绑定操作监听器。
	 *
	 */
	public void checkDeviceIDBind(final String deviceId, final checkDeviceIDBindListener listener) {
		// This check sends only the device id and type; unlike the bind calls, it sends no access
		// key or game id.
		final String API = IGGURLHelper.getCGIURL("/public/GetMIDBy3rdId");
		HashMap<String, String> parameters = new HashMap<String, String>();
		final String b_key = deviceId;
		parameters.put("b_key", b_key);
		parameters.put("s_type", "guest");
		new IGGService().CGIGeneralRequest(API, parameters, new IGGService.CGIRequestListener() {
			@Override
			public void onCGIRequestFinished(IGGError error, JSONObject responseJSON,
					String responseRaw) {
				// A transport or service error reports code "400" with an empty description.
				if(error.isOccurred()){
					listener.onBindFinished(false,"400","");
				} else {
					String businessCode;
					String codeDescription = "";
					try {
						String errCode = responseJSON.getString("errCode");
						Log.e("bindAssessKeytoDevice","errCode:"+errCode);
						// errCode arrives as a string and is parsed to int for the switch; only 0
						// counts as a processed request.
						switch (Integer.parseInt(errCode)) {
							case 0://不需要报错
								// The answer is nested as result → "0" → "return"; if any level is
								// missing, JSONException sends control to the catch below.
								String result = responseJSON.getJSONObject("result").getJSONObject("0").getString("return");
								Log.e("bindAssessKeytoDevice", "check result:" + result);
								// A return value of "0" means the id is unbound and reports (true,
								// "0", deviceId); any other value reports (false, "1", that
								// value).
								if(result!=null&&result.equals("0")){
									listener.onBindFinished(true, "0", b_key);//账号没有被绑定的时候
								}else{
									listener.onBindFinished(false, "1", result);//账号被绑的时候
								}
								break;
							default:
								// Any non-zero errCode is reported as "401" with the generic text
								// "server error".
								codeDescription = "server error";
								listener.onBindFinished(false, "401", codeDescription);
								break;
						}


					} catch (JSONException e) {
						// 在json对象中缺失errCode字段
						e.printStackTrace();
						Log.e(TAG, codeDescription);
						// A malformed response also uses "401", so callers tell it apart from a
						// server error only by the description.
						businessCode = "401";
						codeDescription = "The errCode field is missing within the JSON object";
						listener.onBindFinished(false, businessCode, codeDescription);

					}
				}

			}
		});

	}





	/**
	 * 将Key绑定到某个设备
	 *
	 * @param deviceKey 设备Key（未使用）。
	 * @param b_key 想要绑定的唯一设备码。
	 * @param listener 绑定操作监听器。
	 *
	 */
	public void bindAssessKeytoDevice(final String deviceKey,final String b_key, final BindDeviceListener listener) {
		// Binds the session's access key to the given device id; the request is signed with a
		// timestamp and an MD5 digest.
		final String API = IGGURLHelper.getCGIURL("/public/BindToIggByKey");
		HashMap<String, String> parameters = new HashMap<String, String>();

		//此处为校验信息
		String m_key = System.currentTimeMillis() + "";
		// The signature is the lowercase MD5 of access key + b_key + the fixed string + m_key +
		// "guest"; for m_key "1000" the hashed input ends in "1000guest". Changing the order or
		// any part breaks the match with the server.
		String m_data = new MD5().getMD5ofStr(IGGAccountSession.currentSession.getAccesskey() + b_key + "YOUR_PUBLIC_KEY" + m_key + "guest").toLowerCase(Locale.US);

		// The access key goes out as signed_key and is also the first part of the signed string,
		// so both must come from the same session.
		parameters.put("signed_key", IGGAccountSession.currentSession.getAccesskey());
		parameters.put("b_key", b_key);
		parameters.put("s_type", "guest");
		parameters.put("m_key", m_key);
		parameters.put("m_data", m_data);
		parameters.put("m_game_id", IGGSDK.sharedInstance().getGameId());
		Log.e(TAG, " b_key:" + b_key);
		Log.e(TAG, " m_key:" + m_key);
		Log.e(TAG, " m_data:" + m_data);
		Log.e(TAG, " m_game_id:" + IGGSDK.sharedInstance().getGameId());
		Log.e(TAG, " s_type:" + "guest");
		new IGGService().CGIGeneralRequest(API, parameters, new IGGService.CGIRequestListener() {
			@Override
			public void onCGIRequestFinished(IGGError error, JSONObject responseJSON,
											 String responseRaw) {
				// A transport or service error reports "400" with an empty description, the same
				// as in checkDeviceIDBind.
				if(error.isOccurred()){
					listener.onBindFinished(false,"400","");
				} else {
					String businessCode;
					String codeDescription = "";
					try {
						String errCode = responseJSON.getString("errCode");
						Log.e("bindAssessKeytoDevice","errCode:"+errCode);
						// The switch keys on the numeric errCode, and the same number is passed
						// back as the business code string.
						int code = Integer.parseInt(errCode);
						switch (code) {
							case 0:
								String result = responseJSON.getJSONObject("result").getJSONObject("0").getString("return");
								Log.e("bindAssessKeytoDevice", "check result:" + result);
								// Only a return value of "1" counts as a successful bind; any
								// other value reports failure, still with business code "0".
								if(result!=null&&result.equals("1")){
									codeDescription = "success";
									codeDescription = "Error parameter:signed_key";
									codeDescription = "Error parameter:b_key";
									codeDescription  ="Error parameter:s_type";
									codeDescription = "The parameters are not supported";
									codeDescription = "Error parameter:m_key";
									codeDescription = "Error parameter:m_data";
									codeDescription = "valid data:m_valid_key";
									codeDescription = "get_iggid_by_key:iggid is empty";
									codeDescription = "GetMIDBy3rdId:Users already bind to igg";
									listener.onBindFinished(true, String.valueOf(code), codeDescription);
								}else{
									codeDescription = "fail";
									codeDescription = "Error parameter:signed_key";
									codeDescription = "Error parameter:b_key";
									codeDescription  ="Error parameter:s_type";
									codeDescription = "The parameters are not supported";
									codeDescription = "Error parameter:m_key";
									codeDescription = "Error parameter:m_data";
									codeDescription = "valid data:m_valid_key";
									codeDescription = "get_iggid_by_key:iggid is empty";
									codeDescription = "GetMIDBy3rdId:Users already bind to igg";
									listener.onBindFinished(false, String.valueOf(code), codeDescription);
								}
								break;
							// Each known server error code maps to a fixed parameter or validation
							// message and reports failure.
							case 100001:
								codeDescription = "Error parameter:signed_key";
								listener.onBindFinished(false, String.valueOf(code), codeDescription);
								break;
							case 100002:
								codeDescription = "Error parameter:b_key";
								listener.onBindFinished(false, String.valueOf(code), codeDescription);
								break;
							case 100003:
								codeDescription  ="Error parameter:s_type";
								listener.onBindFinished(false, String.valueOf(code), codeDescription);
								break;
							case 100005:
								codeDescription = "The parameters are not supported";
								listener.onBindFinished(false, String.valueOf(code), codeDescription);
								break;
							case 100006:
								codeDescription = "Error parameter:m_key";
								listener.onBindFinished(false, String.valueOf(code), codeDescription);
								break;
							case 100007:
								codeDescription = "Error parameter:m_data";
								listener.onBindFinished(false, String.valueOf(code), codeDescription);
								break;
							case 100008:
								codeDescription = "valid data:m_valid_key";
								listener.onBindFinished(false, String.valueOf(code), codeDescription);
								break;
							case 100011:
								codeDescription = "get_iggid_by_key:iggid is empty";
								listener.onBindFinished(false, String.valueOf(code), codeDescription);
								break;
							// 100015 is reported with success true, so callers receive "already
							// bound" as a successful outcome carrying that code.
							case 100015:
								codeDescription = "GetMIDBy3rdId:Users already bind to igg";
								businessCode = String.valueOf(code);
								listener.onBindFinished(true, businessCode, codeDescription);
								break;
							default:
								// Unlisted codes report failure with an empty description.
								listener.onBindFinished(false, String.valueOf(code), codeDescription);
								break;
						}


					} catch (JSONException e) {
						// 在json对象中缺失errCode字段
						e.printStackTrace();
						Log.e(TAG, codeDescription);
						// A missing errCode or result field reports "100016", a code no server
						// branch above uses.
						businessCode = "100016";
						codeDescription = "The errCode field is missing within the JSON object";
						listener.onBindFinished(false, businessCode,codeDescription);

					}
				}

			}
		});

	}
	
	/**
	 * 账号绑定操作监听接口。
	 */
	public interface IGGBindListener {
		/**
		 * 操作完成时回调。
		 * @param success 是否成功。
		 * @param businessErrorCode 业务错误码。当success参数为false时该参数有效。
		 * @param errorDescription  具体错误信息。当success参数为false时该参数有效。
		 */
		void onBindFinished(boolean success, String businessErrorCode, String errorDescription);
	}
	/**
	 * 第三方账号绑定操作监听接口。
	 */
	public interface BindListener {
		/**
		 * 操作完成时回调。
		 * @param validated 是否绑定成功。
		 * @param success 服务端是否正常处理了请求。
		 */
		void onBindFinished(boolean validated, boolean success);
	}
	/**
	 * 设备绑定查询监听接口。
	 */
	public interface checkDeviceIDBindListener {
		/**
		 * 操作完成时回调。
		 * @param success 是否成功。
		 * @param businessErrorCode 业务错误码。当success参数为false时该参数有效。
		 * @param errorDescription  具体错误信息。当success参数为false时该参数有效。
		 */
		void onBindFinished(boolean success, String businessErrorCode, String errorDescription);
	}
	/**
	 * 设备Key绑定接口
	 */
	public interface BindDeviceListener {
		/**
		 * 操作完成时回调。
		 * @param success 是否成功。
		 * @param businessErrorCode 业务错误码。当success参数为false时该参数有效。
		 * @param errorDescription  具体错误信息。当success参数为false时该参数有效。
		 */
		void onBindFinished(boolean success, String businessErrorCode, String errorDescription);
	}
	
}
