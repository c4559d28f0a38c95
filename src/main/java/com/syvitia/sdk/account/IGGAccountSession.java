package com.syvitia.sdk.account;

import android.util.Log;

import com.syvitia.sdk.IGGDeviceStorage;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.service.IGGLoginService;
import com.syvitia.util.DeviceUtil;
import com.syvitia.util.FilterMacAddress;
import com.syvitia.util.LocalStorage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 *  User login session
 *
 *  This class is used to verify user login. It has the access key and other information corresponding to this time of login.
 */
public class IGGAccountSession {
	/**
	 * Registering areas of monitoring process.
	 */
	public interface IGGSessionListener{
		/**
		 * Invoked when the session verification has finished.
		 * @param auto True when the locally saved session has passed its expiration time
		 * @param clearData True when the access key was rejected and the locally saved session data has been cleared
		 * @param cachedSession The result of session fetched from local storage.
		 */
		void onSessionExpired(boolean auto, boolean clearData, IGGAccountSession cachedSession);
	}
	public static final String storageName = "igg_login_session";
	private LocalStorage storage = null;
	private static final String EXTRA_DATA_KEY_PREFIX = "com.syvitia.sdk.account.session.extra.";
	public static final String TAG = "IGGLoginSession";
	//The session most recently restored from local storage, null after invalidation.
	public static IGGAccountSession currentSession = null;

	private IGGSDKConstant.IGGLoginType loginType;
	private String IGGId;
	private String accessKey;
	private String timeToVerify;
	private boolean hasBind;

	/**
	 *For creating an session object with all the required properties. If there're existing session in the storage, it will be replaced.
	 *@param loginType Indicates login type
	 *@param IGGId Indicates user's IGGId
	 *@param accesskey Indicates sess token, the parameters are required for starting a new user session
	 *@param hasBind Indicates whether the user has bound
	 *@param timeToVerify Indicates the expiration time, the time has required to reach the accesskey
	 *@return Returns the new session object.
	 */
	public static IGGAccountSession quickCreate(IGGSDKConstant.IGGLoginType loginType,String IGGId,
			  String accesskey,boolean hasBind,String timeToVerify) {

		// Each setter writes straight to storage, so the old saved session is replaced field by
		// field.
		IGGAccountSession session = new IGGAccountSession();
		session.setLoginType(loginType);
		session.setIGGId(IGGId);
		session.setAccesskey(accesskey);
		session.setHasBind(hasBind);

		// An empty time means no expiry and is stored as-is; a null here throws before anything is
		// logged.
		if(!timeToVerify.equals("")){
			timeToVerify = DeviceUtil.localTimeToUTC(timeToVerify);
		}
		session.setTimeToVerify(timeToVerify);
		Log.d(TAG, "quickCreate => loginType: " + loginType.name() + "|IGGId: " + IGGId + "|accesskey: <hidden>" +
						"|hasBind: " + hasBind + "|timeToVerify(UTC):"  + timeToVerify);
		//restored after local storage data ,then will return the correct timetoverify
		return IGGAccountSession.restoreAsCurrent();
	}

	/**
	 * Only drops the in-memory reference; stored data stays and the return value is always null.
	 */
	public static IGGAccountSession invalidateCurrentSession(){
		Log.d(TAG, "invalidateCurrentSession");
		currentSession = null;
		return currentSession;
	}

	/**
	 *Restore auto-save session and set it as current session. If the stored login type is not recognized, the session type is NONE.
	 * @return Returns the current session object.
	 */
	public static IGGAccountSession restoreAsCurrent() {
		LocalStorage storage = new LocalStorage(IGGSDK.sharedInstance().getContext(), storageName);
		IGGSDKConstant.IGGLoginType loginType = IGGSDKConstant.IGGLoginType.NONE;
		try {
			// An unknown stored name makes valueOf throw, which falls back to NONE so isValid
			// reports the session invalid.
			loginType = IGGSDKConstant.IGGLoginType.valueOf(storage.readString("loginType"));
		} catch (IllegalArgumentException e) {
			loginType = IGGSDKConstant.IGGLoginType.NONE;
		}

		IGGAccountSession session = new IGGAccountSession();
		session.loginType = loginType;
		session.IGGId = storage.readString("IGGId");
		session.accessKey = storage.readString("accesskey");
		session.hasBind = storage.readBoolean("hasBind");
		// Times are kept in UTC in storage and handed out in local time; an empty value means no
		// expiry.
		if (!storage.readString("timetoverify").equals("")){
			session.timeToVerify =  DeviceUtil.UTCTimeToLocal( storage.readString("timetoverify"));
		}else{
			session.timeToVerify = "";
		}
		//displayed in the log
		Log.d(TAG, "loginType: " + loginType.name() + "|IGGId: " + session.IGGId + "|accesskey: <hidden>" +
						"|hasBind: " + session.hasBind + "|timeToVerify(local):"  + session.timeToVerify);
		currentSession = session;
		return currentSession;
	}

	public IGGAccountSession() {
		// Every instance opens the same storage name, so all of them read and write one shared
		// record.
		storage = new LocalStorage(IGGSDK.sharedInstance().getContext(), storageName);
	}


	/**
	 *For verify whether the session is valid. If it is valid, verify the expiration date.
	 *There are three cases of authentication of this method:
	 * 1.Session has passed its expiration time: it is cleared and the listener is told it expired.
	 * 2.Session expires within one hour or has no expiration time: the access key is verified again and the expiration time renewed.
	 * 3.Session is still in valid: the listener receives the stored session.
	 */
	public void verifyIfNeed(final IGGSessionListener listener){
		// Reads the session back from storage rather than using this object, so the checks below
		// act on what is saved and currentSession is refreshed.
		final IGGAccountSession session = restoreAsCurrent();
		if (session.isValid()){ // Session is valid
			Log.i(TAG,"Session fetched from local storage is valid:");
			session.dumpToLogCat();

			String timeToVerifyStr = session.getTimeToVerify();
			String accessKey = session.getAccesskey();
			String bindState = "0";
			try {
				// Determine whether in the valid session period of time
				if(!timeToVerifyStr.equals("")){
					Date nows = new Date() ;
					// Same pattern and locale as the renewal code below, so stored times parse
					// back.
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);
					java.util.Date expireTime = formatter.parse(timeToVerifyStr);

					// The current time is greater than the period of time
					if ( nows.getTime() >= expireTime.getTime() ) {
						Log.i(TAG,"The current time is greater than the period of time");
						// Overwrites every stored field with an empty guest session. The
						// invalidate call must come after it, because quickCreate makes the fresh
						// restore the current session and only the invalidate leaves
						// currentSession null.
						IGGAccountSession.quickCreate(IGGSDKConstant.IGGLoginType.GUEST, "", "", false, "");
						IGGAccountSession.invalidateCurrentSession();
						// The listener gets the session as it was read before clearing, so the
						// caller can still see the expired values.
						listener.onSessionExpired(true,false, session);
					}else{
						// The current distance period of time less than One hour ,use accessKey to call callback function.
						if ( (expireTime.getTime()-nows.getTime())<= 3600*1000 ){
							Log.i(TAG,"The current time period of time of less than One hour away" );
							bindState = "1";
						}else{
							Log.i(TAG,"Local seesion normal, not expired" );
							//To bind
							this.updateBindDevice();
							listener.onSessionExpired(false, false, session);
						}
					}
				}else if (!accessKey.equals("")) {
					Log.i(TAG,"Local effective time is empty, Session accessKey is not empty" );
					bindState = "1";
				}else{ // No Local seesion
					Log.i(TAG,"No Local seesion" );
					this.updateBindDevice();
					listener.onSessionExpired(false, false, session);
				}

				//renew accesskey && timetoverify
				if (bindState.equals("1")){
					//log in using the accessKey
					IGGLoginService loginService = new IGGLoginService() ;
					String accessKeyParam = accessKey;
					loginService.keyLogin(accessKeyParam,new IGGLoginService.LoginOperationListener() {
						@Override
						public void onLoginOperationFinished(IGGError error, Map<String, Object> resultParams) {
							// On a failed request the stored session is left unchanged and the
							// listener is not called.
							if (error.isOccurred()) {
								Log.e(TAG," Because the network can not connect, accesskey could not be verified");
								//no modify session data
							} else {
								String iggid = (String) resultParams.get("IggId");
								// A successful reply without IggId means the access key was
								// rejected, so local data is cleared and the listener gets
								// clearData = true.
								if(iggid == null || iggid.equals("")){
									Log.i(TAG, "accesskey expirtion from local storage is Invalid");
									//Clean up local data
									IGGAccountSession.quickCreate(IGGSDKConstant.IGGLoginType.GUEST, "", "", false, "");
									IGGAccountSession.invalidateCurrentSession();
									listener.onSessionExpired(false,true, session);
								} else {
									//relogin is successful ,modify accesskey
									long keepTime = Long.parseLong((String)resultParams.get("keep_time"));
									SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);
									//Calculate the period effect
									String timeToVerify = df.format(new Date().getTime()+keepTime*1000);

									// This writes the local-time string to storage; the
									// quickCreate call just after overwrites it with the UTC form,
									// so it must stay in that order.
									session.setTimeToVerify(timeToVerify);
									//Re assignment current session
									IGGAccountSession.quickCreate(session.getLoginType(), resultParams.get("IggId").toString(), accessKey, session.isHasBind(), timeToVerify);
									//to bind
									IGGAccountSession.this.updateBindDevice();
									Log.i(TAG,"after  accesskey expirtion time have updated,Session fetched from local storage is valid:");
									session.dumpToLogCat();
									listener.onSessionExpired(false, false, session);
								}
							}
						}
					});
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}else{ // Session invalid
			listener.onSessionExpired(false, false, session);
		}
	}


	/**
	 * Renew and save your game user information to local machine
	 */
	public void updateBindDevice(){
		// Only guest sessions try to bind device IDs; other login types do nothing here.
		IGGAccountSession session = IGGAccountSession.restoreAsCurrent();
		//if it's visitors, it should check if it has bound and to be bound.
		if (session.getLoginType() == IGGSDKConstant.IGGLoginType.GUEST){
			final IGGDeviceStorage deviceStorage = new IGGDeviceStorage(IGGSDK.sharedInstance().getContext());
			// The list has the form "key=value,key=value", e.g. "aid=A1,mac=M1".
			String currentDeviceIDListStr = deviceStorage.currentDeviceUID();
			// Entries are re-bound here only when the list holds more than one entry; a single
			// entry is skipped.
			if(currentDeviceIDListStr.indexOf(",") != -1){
				String[] tempAry = currentDeviceIDListStr.split(",");
				for(int i = 0; i<tempAry.length; i++){
					final String[] deviceIdStr = tempAry[i].split("=");
					Log.i(TAG,deviceIdStr[0] + "=>" + deviceIdStr[1]);
					if( deviceIdStr[1] != null &&
							!deviceIdStr[1].equals("") &&
							deviceIdStr[1].indexOf("=") == -1){
						IGGAccountBind checkBind = new IGGAccountBind();
						checkBind.checkDeviceIDBind(deviceIdStr[1], new IGGAccountBind.checkDeviceIDBindListener(){
							@Override
							public void onBindFinished(boolean canBind, String errorCode, String message) {
								if(canBind){
									IGGAccountBind bindAccount = new IGGAccountBind();
									// The entry's key is passed along with its value, unlike the
									// gaid, aid and mac calls below, which pass an empty key.
									bindAccount.bindAssessKeytoDevice(deviceIdStr[0], deviceIdStr[1], new IGGAccountBind.BindDeviceListener(){
										@Override
										public void onBindFinished(boolean isSuccess,String errorCode, String message) {

										}
									});
								}
							}
						});
					}
				}
			}
			//GAID
			DeviceUtil.getAdvertisingId(new DeviceUtil.getAdvertisingIdListener(){
				@Override
				public void onRequestFinished(final String advertisingId) {
					final String gaid = advertisingId;
					if(gaid == null || gaid.equals("")){
						return;
					}
					IGGAccountBind checkBind = new IGGAccountBind() ;
					checkBind.checkDeviceIDBind(gaid, new IGGAccountBind.checkDeviceIDBindListener() {
						@Override
						public void onBindFinished(boolean canBind, String errorCode, String message) {
							if(canBind){
								IGGAccountBind bindAccount = new IGGAccountBind();
								bindAccount.bindAssessKeytoDevice("",gaid, new IGGAccountBind.BindDeviceListener(){
									@Override
									public void onBindFinished(boolean isSuccess,String errorCode, String message) {
										// The stored list is updated only when binding succeeds
										// with error code "0", and it is re-read here so it reflects
										// changes made after this method started.
										if(isSuccess && errorCode != null && errorCode.equals("0")){
											String newDeviceUIDList = "",currentDeviceUIDList = deviceStorage.currentDeviceUID();
											if(!currentDeviceUIDList.equals("")){
												// Not present: appended, e.g. "aid=A1" becomes
												// "aid=A1,gaid=G1".
												if(currentDeviceUIDList.indexOf("gaid=") == -1){//Does not exist
													newDeviceUIDList = newDeviceUIDList + currentDeviceUIDList + "," + "gaid=" + gaid;
												}else if(currentDeviceUIDList.indexOf(",") == -1){//Existing, but only one group
													String[] ary = currentDeviceUIDList.split("=");
													if(ary[0] != null && ary[0].equals("gaid")){
														newDeviceUIDList = "gaid=" + gaid;
													}else{
														newDeviceUIDList = currentDeviceUIDList + ",gaid=" + gaid;
													}
												}else if(currentDeviceUIDList.indexOf(",") != -1){//Existing, but has two groups
													// Several entries: the value under the matching key
													// is replaced and the other entries keep their
													// order.
													String[] ary =currentDeviceUIDList.split(",");
													for(int i = 0; i<ary.length; i++){
														String[] keyValue = ary[i].split("=");
														if(keyValue[0] != null && keyValue[0].equals("gaid")){
															newDeviceUIDList = newDeviceUIDList + "gaid=" + gaid + ",";
														}else{
															newDeviceUIDList = newDeviceUIDList + ary[i] + ",";
														}
													}
													// Drops the trailing comma the loop leaves, e.g.
													// "aid=A1,gaid=G1," becomes "aid=A1,gaid=G1".
													newDeviceUIDList = newDeviceUIDList.substring(0, newDeviceUIDList.length()-1);
												}

												// The stored list and the SDK's device register id
												// are always set to the same string.
												deviceStorage.setDeviceUID(newDeviceUIDList);
												IGGSDK.sharedInstance().setDeviceRegisterId(newDeviceUIDList);
											}else{
												// An empty list becomes a single entry.
												deviceStorage.setDeviceUID("gaid=" + gaid);
												IGGSDK.sharedInstance().setDeviceRegisterId("gaid=" + gaid);
											}
										}
									}
								});
							}
						}
					});
				}
			});
			//Android ID
			final String aid = DeviceUtil.getIMEI(IGGSDK.sharedInstance().getContext());
			if(aid != null && !aid.equals("")){
				IGGAccountBind checkBind = new IGGAccountBind() ;
				checkBind.checkDeviceIDBind(aid, new IGGAccountBind.checkDeviceIDBindListener() {
					@Override
					public void onBindFinished(boolean canBind, String errorCode, String message) {
						if(canBind){
							IGGAccountBind bindAccount = new IGGAccountBind();
							bindAccount.bindAssessKeytoDevice("",aid, new IGGAccountBind.BindDeviceListener(){
								@Override
								public void onBindFinished(boolean isSuccess,String errorCode, String message) {
									if(isSuccess && errorCode != null && errorCode.equals("0")){
										String newDeviceUIDList = "",currentDeviceUIDList = deviceStorage.currentDeviceUID();
										if(!currentDeviceUIDList.equals("")){
											if(("," + currentDeviceUIDList).indexOf(",aid=") == -1){//Does not exist
												newDeviceUIDList = newDeviceUIDList + currentDeviceUIDList + "," + "aid=" + aid;
											}else if(currentDeviceUIDList.indexOf(",") == -1){//Existing, but only one group
												String[] ary = currentDeviceUIDList.split("=");
												if(ary[0] != null && ary[0].equals("aid")){
													newDeviceUIDList = "aid=" + aid;
												}else{
													newDeviceUIDList = currentDeviceUIDList + ",aid=" + aid;
												}
											}else if(currentDeviceUIDList.indexOf(",") != -1){//Existing, but has two groups
												String[] ary =currentDeviceUIDList.split(",");
												for(int i = 0; i<ary.length; i++){
													String[] keyValue = ary[i].split("=");
													if(keyValue[0] != null && keyValue[0].equals("aid")){
														newDeviceUIDList = newDeviceUIDList + "aid=" + aid + ",";
													}else{
														newDeviceUIDList = newDeviceUIDList + ary[i] + ",";
													}

												}
												newDeviceUIDList = newDeviceUIDList.substring(0, newDeviceUIDList.length()-1);
											}

											deviceStorage.setDeviceUID(newDeviceUIDList);
											IGGSDK.sharedInstance().setDeviceRegisterId(newDeviceUIDList);
										}else{
											deviceStorage.setDeviceUID("aid=" + aid);
											IGGSDK.sharedInstance().setDeviceRegisterId("aid=" + aid);
										}
									}
								}
							});
						}
					}
				});
			}
			//Wifi Mac Address
			final String mac = DeviceUtil.getLocalMacAddress(IGGSDK.sharedInstance().getContext());
			// Empty MACs and those FilterMacAddress rejects are not sent for binding.
			if(mac != null && !mac.equals("") && !FilterMacAddress.IsInvalidMacAdress(mac)){
				IGGAccountBind checkBind = new IGGAccountBind() ;
				checkBind.checkDeviceIDBind(mac, new IGGAccountBind.checkDeviceIDBindListener() {
					@Override
					public void onBindFinished(boolean canBind, String errorCode, String message) {
						if(canBind){
							IGGAccountBind bindAccount = new IGGAccountBind();
							bindAccount.bindAssessKeytoDevice("",mac, new IGGAccountBind.BindDeviceListener(){
								@Override
								public void onBindFinished(boolean isSuccess,String errorCode, String message) {
									if(isSuccess && errorCode != null && errorCode.equals("0")){
										String newDeviceUIDList = "",currentDeviceUIDList = deviceStorage.currentDeviceUID();
										if(!currentDeviceUIDList.equals("")){
											if(currentDeviceUIDList.indexOf("mac=") == -1){//Does not exist
												newDeviceUIDList = newDeviceUIDList + currentDeviceUIDList + "," + "mac=" + mac;
											}else if(currentDeviceUIDList.indexOf(",") == -1){//Existing, but only one group
												String[] ary = currentDeviceUIDList.split("=");
												if(ary[0] != null && ary[0].equals("mac")){
													newDeviceUIDList = "mac=" + mac;
												}else{
													newDeviceUIDList = currentDeviceUIDList + ",mac=" + mac;
												}
											}else if(currentDeviceUIDList.indexOf(",") != -1){//Existing, but has two groups
												String[] ary =currentDeviceUIDList.split(",");
												for(int i = 0; i<ary.length; i++){
													String[] keyValue = ary[i].split("=");
													if(keyValue[0] != null && keyValue[0].equals("mac")){
														newDeviceUIDList = newDeviceUIDList + "mac=" + mac + ",";
													}else{
														newDeviceUIDList = newDeviceUIDList + ary[i] + ",";
													}

												}
												newDeviceUIDList = newDeviceUIDList.substring(0, newDeviceUIDList.length()-1);
											}
											deviceStorage.setDeviceUID(newDeviceUIDList);
											IGGSDK.sharedInstance().setDeviceRegisterId(newDeviceUIDList);
										}else{
											deviceStorage.setDeviceUID("mac=" + mac);
											IGGSDK.sharedInstance().setDeviceRegisterId("mac=" + mac);
										}
									}
								}
							});
						}
					}
				});
			}

			Log.i(TAG,"currentDeviceUID ===>" + deviceStorage.currentDeviceUID());
		}

	}


	/**
	 * Valid only when the login type is not NONE and the access key is non-empty; the expiry time
	 * is not checked here.
	 */
	public boolean isValid(){
		Log.i(TAG, "In isValid");
		boolean retValue = true;
		if (this.loginType == IGGSDKConstant.IGGLoginType.NONE ) {
			retValue = false;
		} else if ( this.accessKey.equals("") ) {
			retValue = false;
		}else{
			retValue = true;
		}
		if (retValue){
			Log.i(TAG, "Session is valid");
		}else{
			Log.w(TAG, "Session is invalid");
		}
		Log.i(TAG, "Out isValid");
		return retValue;
	}
	/**
	 * Get session token
	 * @return session token from last logging.
	 */
	public synchronized String getAccesskey() {
		return accessKey;
	}
	/**
	 * Set new session token
	 * @param accesskey new session token
	 */
	public synchronized void setAccesskey(String accesskey) {
		// Null is stored as an empty string, so equals("") checks elsewhere work on the value read
		// back.
		this.accessKey = accesskey == null ? "" : accesskey;
		storage.writeString("accesskey", this.accessKey);
	}
	/**
	 * Get local expirt time of session.
	 * @return Expirt time of last session.
	 */
	public synchronized String getTimeToVerify() {
		return timeToVerify;
	}
	/**
	 * Set new local expirt time of session.
	 * @param timeToVerify local expirt time of session.
	 */
	public synchronized void setTimeToVerify(String timeToVerify) {
		// Expected in "yyyy-MM-dd HH:mm:ss" form; null becomes empty, which means no expiry.
		this.timeToVerify = timeToVerify == null ? "" : timeToVerify;
		storage.writeString("timetoverify", this.timeToVerify);
	}
	/**
	 * Get bind status of session.
	 * @return True:The session has IGGId.
	 */
	public synchronized boolean isHasBind() {
		return hasBind;
	}
	/**
	 * Set bind status of session.
	 * @param hasBind True:The session has IGGId.
	 */
	public synchronized void setHasBind(boolean hasBind) {
		this.hasBind = hasBind;
		storage.writeBoolean("hasBind", this.hasBind);
	}
	/**
	 * Get session type.
	 * @return Type of session
	 */
	public synchronized IGGSDKConstant.IGGLoginType getLoginType() {
		return loginType;
	}
	/**
	 * Set session type.
	 * @param loginType Session type.
	 */
	public synchronized void setLoginType(IGGSDKConstant.IGGLoginType loginType) {
		this.loginType = loginType;
		storage.writeString("loginType", this.loginType.name());
	}
	/**
	 * Get user IGGId.
	 * @return User IGGId.
	 */
	public synchronized String getIGGId() {
		return IGGId;
	}
	/**
	 * Set user IGGId.
	 * @param iGGId	User IGGId
	 */
	public synchronized void setIGGId(String iGGId) {
		IGGId = iGGId == null ? "" : iGGId;
		storage.writeString("IGGId", this.IGGId);
	}
	/**
	 * Get all extended session data.
	 * @return Extended session data.
	 */
	public synchronized Map<String, String> getExtra() {
		HashMap<String, String> data = new HashMap<String, String>();
		// Only keys with the extra prefix are returned, with the prefix removed; e.g.
		// "com.syvitia.sdk.account.session.extra.level" becomes "level".
		for (Map.Entry<String, ?> entry : storage.getAll().entrySet()) {
			if (entry.getKey().startsWith(EXTRA_DATA_KEY_PREFIX)) {
				String realKey = entry.getKey().substring(EXTRA_DATA_KEY_PREFIX.length());
				data.put(realKey, entry.getValue().toString());
			}
		}
		return data;
	}

	/**
	 * Set all extended session data.
	 * @param data Extended session data.
	 */
	public synchronized void setExtra(Map<String, String> data) {
		// Adds or overwrites keys only; keys missing from the map stay in storage.
		for (Map.Entry<String, String> entry : data.entrySet()) {
			storage.writeString(EXTRA_DATA_KEY_PREFIX + entry.getKey(), entry.getValue());
		}
	}

	/**
	 * Dumps session data in local storage.
	 */
	public synchronized void dumpAll() {
		Log.i(TAG, "dumpAll start");
		for (Map.Entry<String, ?> entry : this.storage.getAll().entrySet()) {
			Log.i(TAG, String.format("%s:%s", entry.getKey(), entry.getValue().toString()));
		}
		Log.i(TAG, "dumpAll end");
	}

	/**
	 * Dumps session extended data in local storage.
	 */
	public synchronized void dumpExtra() {
		Log.i(TAG, "dumpExtra start");
		for (Map.Entry<String, ?> entry : storage.getAll().entrySet()) {
			if (entry.getKey().startsWith(EXTRA_DATA_KEY_PREFIX)) {
				String realKey = entry.getKey().substring(EXTRA_DATA_KEY_PREFIX.length());
				if(entry.getValue()!=null) {
					Log.i(TAG, String.format("%s:%s", realKey, entry.getValue().toString()));
				}else{
					Log.e(TAG, String.format("%s:null", realKey));
				}

			}
		}
		Log.i(TAG, "dumpExtra end");
	}


	/**
	 * Logs the session data and its extended data.
	 */
	public synchronized void dumpToLogCat() {
		Log.i(TAG, "Session loginType: " + this.loginType);
		Log.i(TAG, "Session IGG Id: " + this.IGGId);
		// The access key is never written to the log.
		Log.i(TAG, "Session accessKey: <hidden>");
		Log.i(TAG, "Session accessKey timeToVerify: " + this.timeToVerify);
		Log.i(TAG, "Session bind state: "+hasBind);
		this.dumpExtra();
	}

}
