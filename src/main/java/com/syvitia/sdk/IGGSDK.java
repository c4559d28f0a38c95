/*
 * Holds process-wide SDK configuration in a lazily created singleton: identifiers, keys, platform
 * (set to IGG in the constructor), IDC and family, mostly as plain getters and setters. setContext
 * is the step with side effects: it stores the context, derives the device register id from stored
 * data and device identifiers, then overwrites appId with the package name. initialize delegates
 * to IGGAppProfile, which reads the context from here, so setContext must come first. The register
 * id is a comma-separated list of key=value parts ordered gaid, mac, aid, persisted through
 * IGGDeviceStorage.
 */
package com.syvitia.sdk;

import android.content.Context;
import android.util.Log;

import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.util.DeviceUtil;
import com.syvitia.util.FilterMacAddress;

/**
 * SDK 核心類別
 */
public class IGGSDK {
	
	private static IGGSDK instance;
	
	private Context context;
    private String appId;
    private String gameId;
    private String deviceRegisterId;
    private IGGSDKConstant.IGGPlatform platform;
    private String secretKey;
    private String enhancedSecretKey;
    private String GCMSenderId;
    private String paymentKey;
    private IGGSDKConstant.IGGIDC IDC;
    private IGGSDKConstant.IGGFamily family;
    
    
    /**
     * Notification name strings that IGGAppProfile posts to IGGNotificationCenter.
     */
    public class Notification {
    	/** 用戶首次在此裝置上啟動遊戲後會觸發這個通知 */
    	public static final String FIRST_START_UP = "FIRST_START_UP";
        /** 用戶首次在此裝置上登入後會觸發這個通知 */
        public static final String FIRST_LOGIN = "FIRST_LOGIN";
    }
    
    
    public static IGGSDK sharedInstance() {
    	if (instance == null) {
			instance = new IGGSDK();
		}
		return instance;
	}
    
    
    private IGGSDK() {
    	setPlatform(IGGSDKConstant.IGGPlatform.IGG);
    }
    
    /**
     * 初始化 SDK
     */
    public void initialize() {
    	IGGAppProfile.sharedInstance().initialize();
    }
    
    
    public void setAppId(String appId) {
        this.appId = appId;
    }
    
    public String getAppId() {
    	return appId;
    }
    
    public String getGameId() {
        return gameId;
    }
    
    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    
    public String getDeviceRegisterId() {
		return deviceRegisterId;
	}
	
	public void setDeviceRegisterId(String deviceRegisterId) {
		this.deviceRegisterId = deviceRegisterId;
	}
	
	public IGGSDKConstant.IGGPlatform getPlatform() {
		return platform;
	}
	
	public void setPlatform(IGGSDKConstant.IGGPlatform platform) {
		this.platform = platform;
	}
	
	public String getSecretKey() {
		return secretKey;
	}

	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}
	
	public Context getContext() {
		return context;
	}
	
	public void setContext(Context context) {
		this.context = context;
		this.detectDeviceRegisterId();
		// Runs after detectDeviceRegisterId and replaces any appId set earlier with the package
		// name.
		appId = context.getPackageName();
	}
	
	public String getGCMSenderId() {
    	return GCMSenderId;
    }
    
    /*
     * GCM 發送者 ID
     * */
    public void setGCMSenderId(String GCMSenderId) {
    	this.GCMSenderId = GCMSenderId;
    }
    /*
     * 用戶購買貨幣密鑰
     * */
    public String getPaymentKey() {
    	return paymentKey;
    }
    /*
     * 用戶購買貨幣密鑰
     * */
    public void setPaymentKey(String paymentKey) {
    	this.paymentKey = paymentKey;
    }
    /*
     * SDK IDC
     * */
    public IGGSDKConstant.IGGIDC getIDC() {
    	return IDC;
    }
    /*
     * SDK IDC
     * */
    public void setIDC(IGGSDKConstant.IGGIDC IDC) {
    	this.IDC = IDC;
    }
    /*
     * igg或fp
     * */
    public IGGSDKConstant.IGGFamily getFamily() {
    	// An unset family reads as IGG, while the field itself stays null.
    	if(family == null){
    		return IGGSDKConstant.IGGFamily.IGG;
    	}else{
    		return family;
    	}
    	
    }
    /*
     * igg或fp
     * */
    public void setFamily(IGGSDKConstant.IGGFamily family) {
    	this.family = family;
    }
    /**
	 * 取得裝置密鑰
	 * @return 裝置密鑰
	 */
	public String getEnhancedSecretKey() {
		return enhancedSecretKey;
	}
	/**
	 * 設置裝置密鑰
	 * @param enhancedSecretKey
	 */
	public void setEnhancedSecretKey(String enhancedSecretKey) {
		this.enhancedSecretKey = enhancedSecretKey;
	}
		
	/**
	 * Chooses its path by whether the restored account session is valid: with no valid session it
	 * builds or normalises the id from device data; with one it only normalises a bare legacy
	 * value. Each result is written both to device storage and to deviceRegisterId.
	 */
	private void detectDeviceRegisterId(){
		final IGGDeviceStorage deviceStorage = new IGGDeviceStorage(this.context);
		IGGAccountSession session = IGGAccountSession.restoreAsCurrent();
		/*一開始沒有登入（登出狀態）*/
		if(!session.isValid()){// No account is logged
			String oldDeviceUID = deviceStorage.currentDeviceUID();
			// Nothing stored yet, so the id is built from scratch; each later step overwrites the
			// earlier one, so the richest available combination is what remains.
			if(oldDeviceUID.equals("")){
				final String androidId = DeviceUtil.getIMEI(this.context);
				if(androidId != null && !androidId.equals("")){
					deviceStorage.setDeviceUID("aid=" + androidId);
					setDeviceRegisterId("aid=" + androidId);
				}
				final String macAddress = DeviceUtil.getLocalMacAddress(this.context);
				// A MAC rejected by FilterMacAddress is treated as absent. Example: mac M and aid
				// A give "mac=M,aid=A", replacing the "aid=A" written just above.
				if(macAddress != null && !macAddress.equals("") && !FilterMacAddress.IsInvalidMacAdress(macAddress)){
					if(androidId != null && !androidId.equals("")){
						String deviceUIDStr = "mac=" + macAddress + ",aid=" + androidId;
						deviceStorage.setDeviceUID(deviceUIDStr);
						setDeviceRegisterId(deviceUIDStr);
					}else{
						String deviceUIDStr = "mac=" + macAddress;
						deviceStorage.setDeviceUID(deviceUIDStr);
						setDeviceRegisterId(deviceUIDStr);
					}
				}
				// The advertising id arrives through a callback, possibly after this method
				// returns; when non-empty it leads the other parts, e.g. gaid G with only aid A
				// gives "gaid=G,aid=A".
				DeviceUtil.getAdvertisingId(new DeviceUtil.getAdvertisingIdListener() {
			        
			        @Override
			        public void onRequestFinished(String advertisingId) {
			        	if(advertisingId != null && !advertisingId.equals("")){
			        		String deviceUIDStr;
			        		if(macAddress != null && !macAddress.equals("") && !FilterMacAddress.IsInvalidMacAdress(macAddress)){
			        			if(androidId != null && !androidId.equals("")){
			        				deviceUIDStr = "gaid=" + advertisingId + ",mac=" + macAddress + ",aid=" + androidId;
			        			}else{
			        				deviceUIDStr = "gaid=" + advertisingId + ",mac=" + macAddress;
			        			}
			        		}else if(androidId != null && !androidId.equals("")){
			        			deviceUIDStr = "gaid=" + advertisingId + ",aid=" + androidId;
			        		}else{
			        			deviceUIDStr = "gaid=" + advertisingId;
			        		}
			        		deviceStorage.setDeviceUID(deviceUIDStr);
			        		setDeviceRegisterId(deviceUIDStr);
			        	}
			        }
			    });
				// A fresh IGGDeviceStorage is read to see whether the callback has already stored
				// a gaid part; if not, the thread waits 400 ms once and continues whether or not
				// the callback has written by then.
				IGGDeviceStorage deviceStorageContent = new IGGDeviceStorage(this.context);
				//廣告 ID 尚未存入時，稍候讓回呼有時間寫入
				if(deviceStorageContent.currentDeviceUID().indexOf("gaid") == -1){
					try{
						Thread.sleep(400L);
					}catch(Exception e){
					}
				}
				Log.i("IGGSDK", " first currentDeviceUID:" + deviceStorage.currentDeviceUID());
			}else{
				// A stored value with neither ',' nor '=' is the bare legacy form; it is saved
				// back with a "mac=" prefix, and since it then contains '=' the next block also
				// processes it.
				if(!oldDeviceUID.equals("") && oldDeviceUID.indexOf(",") == -1 && oldDeviceUID.indexOf("=") == -1){
					if(oldDeviceUID.indexOf("mac=") == -1){
						oldDeviceUID = "mac=" + oldDeviceUID;
						deviceStorage.setDeviceUID(oldDeviceUID);
					}else{
						oldDeviceUID = "mac=" + oldDeviceUID.replaceAll("mac=", "");
						deviceStorage.setDeviceUID(oldDeviceUID);
					}
					setDeviceRegisterId(oldDeviceUID);
				}
				// Rebuilds the id in the fixed order gaid, mac, aid and drops parts with any other
				// key; a later duplicate key replaces an earlier one. Example: "aid=A,gaid=G"
				// becomes "gaid=G,aid=A".
				if(!oldDeviceUID.equals("") && oldDeviceUID.indexOf("=") != -1){
					//依 gaid、mac、aid 的順序重新組合
					String gaidStr = "";
					String macStr = "";
					String aidStr = "";
					String[] ary = oldDeviceUID.split(",");
					for(int i = 0; i < ary.length; i++){
						if(ary[i].split("=")[0].equals("gaid")){
							gaidStr = ary[i];
						}
						if(ary[i].split("=")[0].equals("mac")){
							macStr = ary[i];
						}
						if(ary[i].split("=")[0].equals("aid")){
							aidStr = ary[i];
						}
					}
					String deviceUIDStr = "";
					if(!gaidStr.equals("")){
						deviceUIDStr = deviceUIDStr + gaidStr + ",";
					}
					if(!macStr.equals("")){
						deviceUIDStr = deviceUIDStr + macStr + ",";
					}
					if(!aidStr.equals("")){
						deviceUIDStr = deviceUIDStr + aidStr + ",";
					}
					deviceUIDStr = deviceUIDStr.substring(0, deviceUIDStr.length() - 1);
					deviceStorage.setDeviceUID(deviceUIDStr);
					setDeviceRegisterId(deviceUIDStr);
				}
			}
			Log.e("IGGSDK", " two currentDeviceUID:" + deviceStorage.currentDeviceUID());
		}else{//Login the account
			// With a valid session the increased device UID is cleared to an empty string before
			// the stored id is read.
			deviceStorage.setIncreasedDeviceUID("");
			String storedDeviceUIDStr = deviceStorage.currentDeviceUID();
			// A bare legacy value goes through FilterMacAddress first; an empty result clears both
			// the stored and in-memory ids, otherwise the value gets a "mac=" prefix.
			if(!storedDeviceUIDStr.equals("") && storedDeviceUIDStr.indexOf(",") == -1 && storedDeviceUIDStr.indexOf("=") == -1){
				//mac地址格式處理
				storedDeviceUIDStr = FilterMacAddress.FilterIsInvalidMacAdress(storedDeviceUIDStr);
				if(!storedDeviceUIDStr.equals("")){
					if(storedDeviceUIDStr.indexOf("mac=") == -1){
						storedDeviceUIDStr = "mac=" + storedDeviceUIDStr;
						deviceStorage.setDeviceUID(storedDeviceUIDStr);
						setDeviceRegisterId(storedDeviceUIDStr);
					}else{
						storedDeviceUIDStr = "mac=" + storedDeviceUIDStr.replaceAll("mac=", "");
						deviceStorage.setDeviceUID(storedDeviceUIDStr);
						setDeviceRegisterId(storedDeviceUIDStr);
					}
					
				}else{
					deviceStorage.setDeviceUID("");
					setDeviceRegisterId("");
				}
			}else{
				// Values already containing ',' or '=', or an empty value, are used unchanged.
				setDeviceRegisterId(storedDeviceUIDStr);
			}
			Log.i("IGGSDK", "auto login currentDeviceUID:" + deviceStorage.currentDeviceUID());
		}
	}
	
}
