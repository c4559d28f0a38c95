/*
 * Sends account requests to server CGI endpoints and turns each JSON reply into a listener
 * callback: guest login, key login, two token logins, a bind-state check and a third-party bind.
 * Each call goes through the inherited CGIRequest with a CGIRequestListener, with its values
 * either packed into the URL query or passed in a parameters map. Login requests sign their values
 * together with the secret key and game id held by IGGSDK.sharedInstance(), which must be set up
 * first. Except in the bind call, a request error is passed on unchanged, and a reply missing an
 * expected field becomes a business error with a null or false result.
 */
package com.syvitia.sdk.service;

import android.util.Log;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.bean.IGGLoginInfo;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.util.MD5;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录的业务服务类
 */
public class IGGLoginService extends IGGService {
	protected static String TAG = "IGGLoginService";
	public static String ACCESS_KEY_VERSION = "1.1";

	/**
	 * 游客登录，通过设备标识向服务器换取 IGGID。
	 * 
	 * @param loginInfo
	 *            登录信息
	 * @param listener
	 *            当请求结束时执行的回调函数，其成功回调参数 result 是一个 Map 对象，包含以下键值对： <br/>
	 *            key:"IggId" value:<String>游客本次登录的 IGGID<br/>
	 *            key:"login" value:<String>请求服务器返回的 login<br/>
	 *            key:"AccessKey" value:<String>请求服务器返回的 AccessKey<br/>
	 *            key:"platformUid" value:<String>请求服务器返回的 数字ID<br/>
	 *            key:"hasbind" value:<String>请求服务器返回的 是否绑定<br/>
	 */
	public void guestLogin(IGGLoginInfo loginInfo, final LoginOperationListener listener) {

		// keep_time reaches the query as its decimal text through string concatenation.
		int keep_time = loginInfo.getKeep_time();
		String m_guest = "";
		// Only m_guest is URL-encoded for the query, while the signature below is computed over
		// the raw, unencoded value.
		try {
			m_guest = URLEncoder.encode(loginInfo.getM_guest(), "utf-8");
		} catch (Exception e) {
		}

		Log.i(TAG, "login m_guest:" + loginInfo.getM_guest());
		Log.i(TAG, "login SecretKey: <hidden>");
		Log.i(TAG, "login keep_time:" + keep_time);
		Log.i(TAG, "login m_device_type:" + loginInfo.getM_device_type());
		Log.i(TAG, "login m_game_id:" + IGGSDK.sharedInstance().getGameId());
		// 签名：MD5(m_guest + SecretKey + m_key)
		String m_key = loginInfo.getM_key();
		String m_device_type = loginInfo.getM_device_type();
		// The secret key never enters the URL; only the lowercased digest in m_data does, and
		// Locale.US keeps the lowercasing independent of the device locale.
		String m_data = loginInfo.getM_guest() + IGGSDK.sharedInstance().getSecretKey() + m_key;
		m_data = new MD5().getMD5ofStr(m_data).toLowerCase(Locale.US);
		 // m_key, m_device_type and the game id are appended unencoded, so they must already be
		 // query-safe; CGIRequest then gets null parameters because every value is in the URL.
		 String URL = IGGURLHelper.getCGIURL("/public/guest_user_login_igg") + "?m_guest="
		 + m_guest
		 + "&m_key=" + m_key + "&m_data=" + m_data + "&m_device_type=" +
		 m_device_type + "&keep_time="
		 + keep_time + "&m_game_id=" + IGGSDK.sharedInstance().getGameId();

		Log.i(TAG, "login url:" + URL);

		super.CGIRequest(URL, null, new CGIRequestListener() {

			@Override
			public void onCGIRequestFinished(IGGError error, JSONObject responseJSON, String responseRaw) {
				if (error.isOccurred()) {
					Log.w(TAG, "guestLogin request failed: " + responseRaw);
					listener.onLoginOperationFinished(error, null);
				} else {
					Map<String, Object> map = new HashMap<String, Object>();
					try {
						// All five fields must be present; the first missing one throws
						// JSONException and no partial map is delivered.
						map.put("IggId", responseJSON.getString("iggid"));
						map.put("login", responseJSON.getString("login"));
						map.put("AccessKey", responseJSON.getString("access_key"));
						map.put("platformUid", responseJSON.getString("platformUid"));
						map.put("hasbind", responseJSON.getString("hasbind"));
					} catch (JSONException e) {
						Log.w(TAG, "guestLogin JSONException: " + e.getMessage());
						listener.onLoginOperationFinished(IGGError.businessError(e), null);
						e.printStackTrace();
						// Returning here keeps the success call below from invoking the listener a
						// second time.
						return;
					}
					listener.onLoginOperationFinished(error, map);
				}
			}

		});
	}

	/**
	 * 检查 IGGID 是否已绑定，如果请求返回成功 （没有错误）则在回调中提供一个表示是否绑定的布尔值，
	 * 当请求返回错误时回调的布尔值为 false（不代表是否绑定）。
	 * 
	 * @param IGGId
	 * @param listener
	 */
	public void getBindState(String IGGId, final BindStateListener listener) {
		// IGGId is appended to the query unencoded.
		String URL = IGGURLHelper.getCGIURL("/iggaccount/CheckHasBind") + "?m_id=" + IGGId + "&m_game_id="
				+ IGGSDK.sharedInstance().getGameId();
		super.CGIRequest(URL, null, new CGIRequestListener() {

			@Override
			public void onCGIRequestFinished(IGGError error, JSONObject responseJSON, String responseRaw) {
				if (error.isOccurred()) {
					Log.w(TAG, "getBindState request failed: " + responseRaw);
					listener.onBindStateFinished(error, false);
				} else {
					try {
						// Bound only when the "return" field is the string "1"; any other value,
						// such as "0", reports false with no error.
						listener.onBindStateFinished(error, responseJSON.getString("return").equals("1"));
					} catch (JSONException e) {
						Log.w(TAG, "guestLogin JSONException: " + e.getMessage());
						listener.onBindStateFinished(IGGError.businessError(e), false);
						e.printStackTrace();
					}
				}
			}

		});
	}

	/**
	 * 通过 key 向服务器换取 IGGID 登录。
	 * 
	 * @param key
	 * @param listener
	 */
	public void keyLogin(String key, final LoginOperationListener listener) {
		// The key is appended unencoded as signed_key, with no signature computed on the client.
		String URL = IGGURLHelper.getCGIURL("/public/get_iggid_by_key") + "?signed_key=" + key;
		super.CGIRequest(URL, null, new CGIRequestListener() {

			@Override
			public void onCGIRequestFinished(IGGError error, JSONObject responseJSON, String responseRaw) {
				if (error.isOccurred()) {
					Log.w(TAG, "keyLogin request failed: " + responseRaw);
					listener.onLoginOperationFinished(error, null);
				} else {
					Map<String, Object> map = new HashMap<String, Object>();
					try {
						String iggid = responseJSON.getString("iggid");
						String login_type = responseJSON.getString("login_type");
						String platformUid = responseJSON.getString("platformUid");
						map.put("IggId", iggid);
						map.put("login_type", login_type);
						map.put("platformUid", platformUid);
						// keep_time is passed on as the server's string, not parsed to an int, and
						// the listener is called only after all four fields have been read.
						map.put("keep_time", responseJSON.getString("keep_time"));
						listener.onLoginOperationFinished(error, map);
					} catch (JSONException e) {
						Log.w(TAG, "keyLogin JSONException: " + e.getMessage());
						listener.onLoginOperationFinished(IGGError.businessError(e), null);
						e.printStackTrace();
					}
				}
			}

		});
	}

	/**
	 * 在得到第三方授权key后，向服务器提交第三方key，完成游客帐号与第三方帐号的绑定
	 * 
	 * @param access_key
	 * @param s_type
	 *            (第三方登陆类型)
	 * @param third_access_key
	 *            (由第三方接口中获取到的第三方用户的授权key)
	 * @param listener
	 */
	public void thirdAccountBind(String access_key, String s_type, String third_access_key,
			final LoginOperationListener listener) {

		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("access_key", access_key);
		parameters.put("s_type", s_type);
		parameters.put("3rd_access_key", third_access_key);
		parameters.put("m_game_id", IGGSDK.sharedInstance().getGameId());
		// Unlike the URL-query calls above, the values here travel in the parameters map,
		// including the third-party key under the name 3rd_access_key.
		super.CGIRequest(IGGURLHelper.getCGIURL("/public/GuestBind3rdByKey"), parameters,
				new CGIRequestListener() {

					@Override
					public void onCGIRequestFinished(IGGError error, JSONObject responseJSON, String responseString) {
						Map<String, Object> map = new HashMap<String, Object>();

						System.out.println("Response: " + responseString);
						try {
							// Both branches report IGGError.NoneError() to the listener, so a
							// failed request shows only through success "0" and the server's
							// errCode; for example, an error body {"errCode":"123"} yields success
							// "0" and errCode "123".
							if (error.isNone()) {
								map.put("success", responseJSON.getString("return"));
								map.put("errCode", "0");
							} else {
								map.put("success", "0");

								// The raw response text is parsed here instead of responseJSON; a
								// body that is not JSON or lacks errCode goes to the catch, and
								// the listener gets a business error with a null map.
								JSONObject json = new JSONObject(responseString);
								map.put("errCode", json.getString("errCode"));
							}
							listener.onLoginOperationFinished(IGGError.NoneError(), map);
						} catch (JSONException e) {
							e.printStackTrace();
							listener.onLoginOperationFinished(IGGError.businessError(e), null);
						}

					}
				});
	}

	/**
	 * 用google plus账号登录游戏
	 * 
	 * @param loginInfo
	 *            (包含调用Google SignIn 返回的 token（必填）)
	 * @param listener
	 */
	public void googleplusAccountLogin(IGGLoginInfo loginInfo, final LoginOperationListener listener) throws Exception {
		String m_google_plus_token = loginInfo.getGoogle_plus_token();
		// The whole device register id string is used as m_guest, unlike thirdAccountLogin, which
		// picks a single value out of it.
		String m_guest = IGGSDK.sharedInstance().getDeviceRegisterId();
		String m_key = loginInfo.getM_key();
		String m_device_type = loginInfo.getM_device_type();
		String m_game_id = IGGSDK.sharedInstance().getGameId();
		int keep_time = loginInfo.getKeep_time();
		// Unlike guestLogin, the game id is part of the signed text; the digest is computed before
		// the checks below, and Java string concatenation turns a null piece into "null" rather
		// than throwing.
		String m_data = m_guest + IGGSDK.sharedInstance().getSecretKey() + m_key + m_game_id;
		m_data = new MD5().getMD5ofStr(m_data).toLowerCase(Locale.US);

		// The checks run in this order and the first one that fails throws before anything is
		// sent, with a message of the form code#text; m_key and m_device_type are not checked.
		if (m_google_plus_token == null || m_google_plus_token.equals("")) {
			throw new Exception("100005#Error parameter:m_google_plus_token");
		}
		if (m_guest == null || m_guest.equals("")) {
			throw new Exception("100007#Error parameter:m_guest");
		}
		if (m_game_id == null || m_game_id.equals("")) {
			throw new Exception("100006#Error parameter:m_game_id.");
		}

		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("m_google_plus_token", m_google_plus_token);
		parameters.put("m_guest", m_guest);
		parameters.put("m_key", m_key);
		parameters.put("m_data", m_data);
		parameters.put("m_device_type", m_device_type);
		parameters.put("m_game_id", m_game_id);
		// keep_time is sent as its decimal string.
		parameters.put("keep_time", Integer.toString(keep_time));
		CGIRequest(IGGURLHelper.getCGIURL("/public/google_plus_login_igg"), parameters, new CGIRequestListener() {

			@Override
			public void onCGIRequestFinished(IGGError error, JSONObject responseJSON, String responseRaw) {
				if (error.isOccurred()) {
					Log.w(TAG, "rdAccountLogin request failed: " + responseRaw);
					listener.onLoginOperationFinished(error, null);
				} else {
					Map<String, Object> map = new HashMap<String, Object>();
					try {
						map.put("IggId", responseJSON.getString("iggid"));
						map.put("login", responseJSON.getString("login"));
						map.put("AccessKey", responseJSON.getString("access_key"));
						map.put("platformUid", responseJSON.getString("platformUid"));
						map.put("hasbind", responseJSON.getString("hasbind"));
						listener.onLoginOperationFinished(error, map);
					} catch (JSONException e) {
						Log.w(TAG, "rdAccountLogin JSONException: " + e.getMessage());
						listener.onLoginOperationFinished(IGGError.businessError(e), null);
						e.printStackTrace();
					}
				}
			}

		});
	}
	
	
	/**
	 * 用第三方账号（如 Facebook）登录游戏，m_guest 取设备注册标识中的 gaid、mac 或 aid
	 * 
	 * @param loginInfo
	 *            (包含第三方授权 key third_access_key（必填）)
	 * @param listener
	 */
	public void thirdAccountLogin(IGGLoginInfo loginInfo, final LoginOperationListener listener) throws Exception {
		String m_google_plus_token = loginInfo.getThird_access_key();
		
		// The register id holds name=value pairs separated by commas when there is more than one;
		// each pair is split on "=", and a later pair with the same name overwrites an earlier
		// one.
		String deviceRegisterIds= IGGSDK.sharedInstance().getDeviceRegisterId();
		Log.i(TAG, "deviceRegisterIds=======>" + IGGSDK.sharedInstance().getDeviceRegisterId());
		String m_guest = "";
		String gaid = "";
		String mac = "";
		String aid = "";
		if(deviceRegisterIds.indexOf(",") != -1){
			String tmp[] = deviceRegisterIds.split(",");
			for (int i = 0; i < tmp.length; i++) {
				if(tmp[i].split("=")[0].equals("gaid")){
					gaid = tmp[i].split("=")[1];
				}
				if(tmp[i].split("=")[0].equals("mac")){
					mac = tmp[i].split("=")[1];
				}
				if(tmp[i].split("=")[0].equals("aid")){
					aid = tmp[i].split("=")[1];
				}
				
			}
			// Preference is gaid, then mac, then aid; for example "mac=aa,aid=bb" leaves gaid
			// empty and picks "aa".
			if(!gaid.equals("")){
				m_guest = gaid;
			}else if(!mac.equals("")){
				m_guest = mac;
			}else{
				m_guest = aid;
			}
		}else{
			// With a single pair, the second "="-separated piece is used whatever its name, so
			// "aid=bb" gives "bb".
			m_guest = deviceRegisterIds.split("=")[1];
		}
	
		
		String m_key = loginInfo.getM_key();
		String m_device_type = loginInfo.getM_device_type();
		String m_game_id = IGGSDK.sharedInstance().getGameId();
		int keep_time = loginInfo.getKeep_time();
		String m_data = m_guest + IGGSDK.sharedInstance().getSecretKey() + m_key + m_game_id;
		m_data = new MD5().getMD5ofStr(m_data).toLowerCase(Locale.US);

		// The third-party key is checked and sent under the name m_google_plus_token to the same
		// endpoint as googleplusAccountLogin, so both methods build requests of the same shape.
		if (m_google_plus_token == null || m_google_plus_token.equals("")) {
			throw new Exception("100005#Error parameter:m_google_plus_token");
		}
		// m_guest starts as "" and is only ever assigned split pieces, so this check catches the
		// case where no id value was found, for example an empty aid as the last resort.
		if (m_guest == null || m_guest.equals("")) {
			throw new Exception("100007#Error parameter:m_guest");
		}
		if (m_game_id == null || m_game_id.equals("")) {
			throw new Exception("100006#Error parameter:m_game_id.");
		}

		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("m_google_plus_token", m_google_plus_token);
		parameters.put("m_guest", m_guest);
		parameters.put("m_key", m_key);
		parameters.put("m_data", m_data);
		parameters.put("m_device_type", m_device_type);
		parameters.put("m_game_id", m_game_id);
		parameters.put("keep_time", String.valueOf(keep_time));
		CGIRequest(IGGURLHelper.getCGIURL("/public/google_plus_login_igg"), parameters, new CGIRequestListener() {

			@Override
			public void onCGIRequestFinished(IGGError error, JSONObject responseJSON, String responseRaw) {
				if (error.isOccurred()) {
					Log.w(TAG, "rdAccountLogin request failed: " + responseRaw);
					listener.onLoginOperationFinished(error, null);
				} else {
					Map<String, Object> map = new HashMap<String, Object>();
					try {
						map.put("IggId", responseJSON.getString("iggid"));
						map.put("login", responseJSON.getString("login"));
						map.put("AccessKey", responseJSON.getString("access_key"));
						map.put("platformUid", responseJSON.getString("platformUid"));
						map.put("hasbind", responseJSON.getString("hasbind"));
						listener.onLoginOperationFinished(error, map);
					} catch (JSONException e) {
						Log.w(TAG, "rdAccountLogin JSONException: " + e.getMessage());
						listener.onLoginOperationFinished(IGGError.businessError(e), null);
						e.printStackTrace();
					}
				}
			}

		});
	}


	public static interface BindStateListener {
		/**
		 * 请求结束后的回调函数
		 * 
		 * @param error
		 *            请求过程中发生的错误，无错时为 IGGErrorNone
		 * @param bound
		 *            请求成功时是否绑定的布尔值，当 error 不为 IGGErrorNone 时 true 和 false 都不代表是否绑定
		 */
		public void onBindStateFinished(IGGError error, boolean bound);
	}

	/**
	 * The keys in result depend on the caller: guestLogin and both token logins give IggId, login,
	 * AccessKey, platformUid and hasbind; keyLogin gives IggId, login_type, platformUid and
	 * keep_time; thirdAccountBind gives success and errCode, all as String values.
	 */
	public static interface LoginOperationListener {
		/**
		 * 请求结束后的回调函数
		 * 
		 * @param error
		 *            请求过程中发生的错误，无错时为 IGGErrorNone
		 * @param result
		 *            请求成功时返回的帐号信息，失败时值为 null。
		 */
		void onLoginOperationFinished(IGGError error, Map<String, Object> result);
	}

}
