/*
 * Groups enums and string constants shared across the SDK: platform and family selectors read by
 * IGGSDK and the URL helpers, login types, app config formats, message states and the GCM
 * registration result texts.
 */
package com.syvitia.sdk;

public class IGGSDKConstant {
	/** 應用程式來源 */
    public enum IGGAppSource {
    	REMOTE,
    	LOCAL,
    	RESCUE
    }
    
    /** CDN 類型 */
    public enum CDNType {
    	STATIC_ADDRESS,
    	DYNAMIC_ADDRESS
    }
    /**IDC*/
    public enum IGGIDC {
    	SND,
    	TW,
    	SG,
    	NL
    }
    /** 應用程式設定格式 */
    public enum IGGAppConfigContentFormat {
    	DEFAULT, 
    	JSON,
    	XML
    }
    
    /**安裝平台*/
    public enum IGGPlatform {
    	/**
    	 * IGGURLHelper compares against M176 and FANTASY_PLUS; any other value, including IGG,
    	 * gets its default host.
    	 */
    	IGG,
    	M176,
    	FANTASY_PLUS
    }
    /** 平台家族 */
    public enum IGGFamily {
    	IGG,
    	FP
    }
    /** 登入帳號使用的登入方式 */
    public enum IGGLoginType {
    	NONE,
    	GUEST,
    	GOOGLE_PLAY,
    	IGG,
		Facebook
    }
    /** 訊息狀態 */
    public enum IGGMobileDeviceMessageState {
    	/** 離線接收 */
    	OFFLINE_ARRIVAL,
    	/** 離線讀取 */
    	OFFLINE_READ,
    	/** 線上接收 */
    	ONLINE_ARRIVAL
    }
    
	/** 註冊裝置成功 */
	public final static String GCM_REGISTERED_SUCCESS_INFO ="From GCM Server: successfully added device!";
	/** 註冊裝置失敗 */
	public final static String GCM_REGISTERED_FAIL_INFO ="From GCM Server: failed added device!";

}
