/*
 * Sends device and user records to the device-registration API and reads message data back from
 * it. Each public method builds form fields from its arguments plus shared state: the game id and
 * Context from IGGSDK.sharedInstance() and, for updateUser, IGGAccountSession.currentSession. It
 * then hands them to the inherited getRequest or postRequest, which run on a new background
 * thread. The result arrives through a listener specific to that method, so every listener
 * callback here runs on that worker thread, not on the caller's thread. The SDK must already hold
 * a game id and Context, and updateUser needs a current session.
 */
package com.syvitia.sdk.service;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.bean.IGGMobileDeviceInfo;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.util.DeviceUtil;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IGGMobileDeviceService extends IGGService {

	protected static final String TAG = "IGGMobileDeviceService";
	
	/**
	 * String codes that callers can pass as messageState to markMessage, which sends whatever
	 * state string it gets unchanged as q_status.
	 */
	public static final String MESSAGE_STATE_OFFLINE_ARRIVAL = "2";
	public static final String MESSAGE_STATE_OFFLINE_READ = "4";
	public static final String MESSAGE_STATE_ONLINE_ARRIVAL = "5";
	
	public interface DeviceListener{
		void onSuccessListener(String regID,String ADID);
	}
	public interface DeviceRegistrationListener {
		
		void onDeviceRegistrationFinished(IGGError error);
		
	}
	public interface UpdateUserListener {
		
		void onUpdateUserListenerFinished(IGGError error);
		
	}
	
	/**
	 * success is true only when the server answered errCode "0" and result.return.success "1".
	 * error is the transport error, so it can report no failure even when success is false.
	 */
	public interface messageMarkingListener {
		
		void onMessageMarkingFinished(IGGError error,boolean success);
		
	}
	
	/**
	 * messageTypes is null on every failure path and a non-empty array on the single success path.
	 */
	public interface MessageTypesListener {
		
		void onMessageTypesLoadFinished(IGGError error,String[] messageTypes);
		
	}
	
	/**
	 * Posts deviceInfo's current id as d_regid alongside newRegisterId and status, resending time
	 * zone, country and language; the two mute fields are always sent empty. The listener gets
	 * only the transport error; the status code and body are not inspected.
	 */
	public void updateRegisterDevice(IGGMobileDeviceInfo deviceInfo, String newRegisterId,String status,final DeviceRegistrationListener listener) {
		String URL = IGGURLHelper.getDeviceRegisterAPI("/api/set_device.php");	
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("d_regid", deviceInfo.getD_regid());
		params.put("g_id",IGGSDK.sharedInstance().getGameId().toString());
		params.put("tz_timezone",String.valueOf(DeviceUtil.getTimeZoneOffset()));
		// Upper-casing with Locale.US keeps the result independent of the device locale; under a
		// Turkish locale, for example, a plain toUpperCase would turn "i" into a dotted capital I.
		params.put("d_country", DeviceUtil.getCountryCode(IGGSDK.sharedInstance().getContext()).toUpperCase(Locale.US));
		Log.i(TAG, "d_language:"+DeviceUtil.getLanguage(IGGSDK.sharedInstance().getContext()).toUpperCase(Locale.US));
		params.put("d_language", DeviceUtil.getLanguage(IGGSDK.sharedInstance().getContext()).toUpperCase(Locale.US));
		params.put("new_regid",newRegisterId);
		params.put("d_status", status);
		params.put("d_mute_start", "");
		params.put("d_mute_end", "");
		super.postRequest(URL, params, new GeneralRequestListener() {
			
			@Override
			public void onGeneralRequestFinished(IGGError error, Integer statusCode,String responseString) {
				listener.onDeviceRegistrationFinished(error);
				
			}
		});
	}
	
	/**
	 * Sends the IGG id from the current session both as iggid and as nickname. last_login_time is
	 * the current time in epoch milliseconds, and mtIds is passed through as given. Only the
	 * transport error reaches the listener.
	 */
	public void updateUser(String mtIds, final UpdateUserListener listener) {
		String URL = IGGURLHelper.getDeviceRegisterAPI("/api/set_user.php");	
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("iggid", IGGAccountSession.currentSession.getIGGId());
		params.put("g_id",IGGSDK.sharedInstance().getGameId().toString());
		params.put("nickname",IGGAccountSession.currentSession.getIGGId());
		params.put("last_login_time",Long.toString(System.currentTimeMillis()));
		params.put("mt_ids",mtIds);
		super.postRequest(URL, params, new GeneralRequestListener() {
			
			@Override
			public void onGeneralRequestFinished(IGGError error, Integer statusCode,String responseString) {
				listener.onUpdateUserListenerFinished(error);
				
			}
		});
	}
	
	public void loadMessageTypes(final MessageTypesListener listener) {
		// The game id is appended to the query by hand, so getRequest receives null parameters and
		// uses this URL unchanged.
		String URL = String.format("%s?g_id=%s",IGGURLHelper.getDeviceRegisterAPI("/api/get_msg_type.php"),IGGSDK.sharedInstance().getGameId());
		
		super.getRequest(URL, null, new GeneralRequestListener() {
			
			@Override
			public void onGeneralRequestFinished(IGGError error,Integer statusCode,String responseString) {
				// Transport failures and a missing body both end here with the original error and
				// no types.
				if (error.isOccurred() || responseString == null) {
					listener.onMessageTypesLoadFinished(error, null);
					return;
				}
				
				// A body shorter than 32 characters cannot hold the trailing 32-character block
				// cut off below, so it counts as a business error.
				if (responseString.length() < 32) {
					listener.onMessageTypesLoadFinished(IGGError.businessError(null), null);
					return;
				}
				
				// Drops the last 32 characters; a 100-character body, for example, leaves 68
				// characters for the JSON parser.
				String rawJSON = responseString.substring(0, responseString.length() - 32);
				
				try {
					JSONObject jsonObject = new JSONObject(rawJSON);
					String errCode = jsonObject.getString("errCode");
				
					// Types are returned only when errCode is "0", result.return.success is "1"
					// and result.return.types is a non-empty array. Every other outcome, including
					// a missing key that makes a getter throw, ends in a business error with null
					// types.
					if (errCode != null && errCode.equals("0")) {
						JSONObject returnObject = jsonObject.getJSONObject("result").getJSONObject("return");
						String res = returnObject.getString("success");
						
						if (res != null && res.equals("1")) {
							JSONArray jsonArray = returnObject.getJSONArray("types");
							
							if (jsonArray!=null && jsonArray.length()!=0) {
								int length = jsonArray.length();
								String[] typesArray = new String[length];
								for (int i = 0; i < length; i++) {
									typesArray[i] = jsonArray.getString(i);
								}
								
								// Passes the original, non-failing transport error together with
								// the types.
								listener.onMessageTypesLoadFinished(error, typesArray);
							}else {
								listener.onMessageTypesLoadFinished(IGGError.businessError(null), null);
							}
						}else {
							listener.onMessageTypesLoadFinished(IGGError.businessError(null), null);
						}
					}else{
						listener.onMessageTypesLoadFinished(IGGError.businessError(null), null);
					}
					
				} catch (JSONException e) {
					listener.onMessageTypesLoadFinished(IGGError.businessError(e), null);
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Collects the game id, registration id, time zone, locale and a broad set of hardware, OS and
	 * telephony identifiers into one form, logging each value as it is added. The SDK Context is
	 * dereferenced for the Android id and the TelephonyManager, so it must be set before this
	 * call. The listener receives only the transport error; the body is only logged.
	 */
	public void registerDevice(final String regId,final String IGGID,final String adId,final DeviceRegistrationListener listener){

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("d_type","3");//: Type of the device
		map.put("iggid",IGGID);
		Log.i(TAG, "g_id value: "+IGGSDK.sharedInstance().getGameId());
		map.put("g_id",IGGSDK.sharedInstance().getGameId().toString());
		Log.i(TAG, "d_regid value: "+regId);
		map.put("d_regid",regId);
		Log.i(TAG, "tz_timezone value: "+DeviceUtil.getTimeZoneOffset());
		map.put("tz_timezone",String.valueOf(DeviceUtil.getTimeZoneOffset()));//: Time zone of the offset
		Log.i(TAG, "d_country value: "+DeviceUtil.getCountryCode(IGGSDK.sharedInstance().getContext()).toUpperCase(Locale.US));
		map.put("d_country",DeviceUtil.getCountryCode(IGGSDK.sharedInstance().getContext()).toUpperCase(Locale.US));
		Log.i(TAG, "d_language: "+DeviceUtil.getLanguage(IGGSDK.sharedInstance().getContext()).toUpperCase(Locale.US));
		map.put("d_language",DeviceUtil.getLanguage(IGGSDK.sharedInstance().getContext()).toUpperCase(Locale.US));
		
		if (IGGSDK.sharedInstance().getContext() == null) {
			Log.e(TAG, "IGGSDK.sharedInstance().getContext() value: null ");
		}
	
		Log.i(TAG, "IGGID value: "+IGGID);
		// nickname reuses the IGG id, as updateUser does.
		map.put("nickname",IGGID);
		Log.i(TAG, "d_imei value: "+DeviceUtil.getIMEI(IGGSDK.sharedInstance().getContext()));
		map.put("d_imei",DeviceUtil.getIMEI(IGGSDK.sharedInstance().getContext()));
		Log.i(TAG, "d_wifi_address value: "+DeviceUtil.getLocalMacAddress(IGGSDK.sharedInstance().getContext()));
		map.put("d_wifi_address",DeviceUtil.getLocalMacAddress(IGGSDK.sharedInstance().getContext()));
		Log.i(TAG, "d_adid value:"+adId);
		map.put("d_adid",adId);
		Log.i(TAG, "d_android_id: "+Settings.Secure.getString(IGGSDK.sharedInstance().getContext().getContentResolver(), Settings.Secure.ANDROID_ID));
		map.put("d_android_id",Settings.Secure.getString(IGGSDK.sharedInstance().getContext().getContentResolver(), Settings.Secure.ANDROID_ID));
		Log.i(TAG, "d_serial_id: "+DeviceUtil.getDeviceSerial());
		map.put("d_serial_id",DeviceUtil.getDeviceSerial());
		Log.i(TAG, "d_bluetooth_address: "+DeviceUtil.getBluetoothMACAddress(IGGSDK.sharedInstance().getContext()));
		map.put("d_bluetooth_address",DeviceUtil.getBluetoothMACAddress(IGGSDK.sharedInstance().getContext()));
		
		Log.i(TAG, "d_model: "+android.os.Build.MODEL);
		map.put("d_model",android.os.Build.MODEL);
		Context context = IGGSDK.sharedInstance().getContext();
		// phoneMgr supplies the SIM operator code, network operator name and line number fields
		// below.
		TelephonyManager phoneMgr=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE); 
		
		Log.i(TAG, "d_manufacturer: "+android.os.Build.MANUFACTURER);
		map.put("d_manufacturer",android.os.Build.MANUFACTURER);
		Log.i(TAG, "d_os_version: "+android.os.Build.VERSION.RELEASE);
		map.put("d_os_version",android.os.Build.VERSION.RELEASE);
		Log.i(TAG, "d_operator_code: "+phoneMgr.getSimOperator());
		map.put("d_operator_code",phoneMgr.getSimOperator());
		Log.i(TAG, "d_operator_name: "+phoneMgr.getNetworkOperatorName());
		map.put("d_operator_name",phoneMgr.getNetworkOperatorName());
		Log.i(TAG, "d_line_number: "+phoneMgr.getLine1Number());
		map.put("d_line_number",phoneMgr.getLine1Number());
		
		String URL = IGGURLHelper.getDeviceRegisterAPI("/api/register_device.php");
		
		// Posts through a separate IGGService instance instead of the inherited method; the
		// request and callback behave the same because postRequest is not overridden here.
		new IGGService().postRequest(URL, map,new GeneralRequestListener() {
			
			@Override
			public void onGeneralRequestFinished(IGGError error, Integer statusCode,
					String responseString) {
				
				Log.i(TAG, "registerDevice responseString:"+responseString);
				
				listener.onDeviceRegistrationFinished(error);				
			}
		});

	}
	
	/**
	 * Sends the game id and the registration id to remove. Only the transport error reaches the
	 * listener.
	 */
	public void unregisterDevice(String regId,final DeviceRegistrationListener listener) {
		String URL = IGGURLHelper.getDeviceRegisterAPI("/api/unregister_device.php");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("g_id", IGGSDK.sharedInstance().getGameId());
		params.put("d_regid", regId);
	
		super.postRequest(URL, params, new GeneralRequestListener() {
			
			@Override
			public void onGeneralRequestFinished(IGGError error, Integer statusCode,String responseString) {
				
				listener.onDeviceRegistrationFinished(error);
				
			}
		});
	}
    
/**
 * Posts the message id and its new state, then decides success from the reply body.
 */
public void markMessage(String messageId,String messageState,final messageMarkingListener listener) {
		
		
		String URL = IGGURLHelper.getDeviceRegisterAPI("/api/set_msg_opened.php");
		Log.i(TAG, String.format("Mark state of message %s with %s", messageId,messageState));
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("qid", messageId);
		params.put("q_status", messageState);
		
		super.postRequest(URL, params, new GeneralRequestListener() {
			
			@Override
			public void onGeneralRequestFinished(IGGError error, Integer statusCode,String responseString) {
				
				try {
					               Log.i(TAG, "responseString: "+responseString);
				               // Unlike the CGI helpers in IGGService, this parses the whole body
				               // without dropping a trailing 32-character block.
				               JSONObject jsonObject = new JSONObject(responseString);
				               if (jsonObject.getString("errCode").equals("0")) {
				            	   String status = jsonObject.getJSONObject("result").getJSONObject("return").getString("success");
				                   if (status.equals("1")) {
				                	   listener.onMessageMarkingFinished(error, true);
				                   }else {
									listener.onMessageMarkingFinished(error, false);
								   }
								}else{
									listener.onMessageMarkingFinished(error, false);
								}
				               
				   } catch (Exception e){
				           // Any exception while parsing or reading fields, including a body that
				           // is not JSON, is reported as false together with the original
				           // transport error.
				           e.printStackTrace();
				           listener.onMessageMarkingFinished(error, false);
				   }
			}
		});

	}
}
