/*
 * Static helpers that assemble service endpoint URLs, choosing a host from IGGSDK's current
 * platform at each call. Device registration and CGI endpoints have three hosts (M176,
 * FANTASY_PLUS, anything else) and append the caller's path as given. App config and product
 * endpoints distinguish only M176 from the rest, and the last two methods return fixed URLs.
 */
package com.syvitia.sdk;

public class IGGURLHelper {
	
	/**
	 * Device註冊或更新API
	 * @return API的URL字串
	 */
	public static String getDeviceRegisterAPI(String path){
		String host;
		if (IGGSDK.sharedInstance().getPlatform() == IGGSDKConstant.IGGPlatform.M176) {
			host = "http://push.portal.example";
		} else if (IGGSDK.sharedInstance().getPlatform() == IGGSDKConstant.IGGPlatform.FANTASY_PLUS) {
			host = "http://push.partner.example";
		} else {
			host = "http://push.publisher.example";
		}
		
		// The host has no trailing slash, so the path is expected to begin with one.
		return host.concat(path);
	}
	
	public static String getCGIURL(String path){
		String host;
		if (IGGSDK.sharedInstance().getPlatform() == IGGSDKConstant.IGGPlatform.M176) {
			host = "http://cgi.portal.example:9000";
		} else if (IGGSDK.sharedInstance().getPlatform() == IGGSDKConstant.IGGPlatform.FANTASY_PLUS) {
			host = "http://cgi.partner.example:9000";
		} else {
			host = "http://cgi.publisher.example:9000";
		}
		
		return host.concat(path);
	}
	/**
	 * 取得應用程式設定檔 URL
	 * @param name 設定檔名稱
	 * @param format 指定應用程式設定應以什麼格式取得
	 * @return API的URL字串
	 */
	public static String getAppConfigURL(String name, IGGSDKConstant.IGGAppConfigContentFormat format) {
		String host;
		if (IGGSDK.sharedInstance().getPlatform() == IGGSDKConstant.IGGPlatform.M176) {
			host = "http://config.portal.example";
		} else {
			host = "http://appconf-cdn.example";
		}
		String extension = "";
    	
    	// DEFAULT adds no extension. Example: game id 7, name "main" and JSON give the host
    	// followed by "/appconf/7/main.json".
    	switch (format) {
		case JSON:
			extension = ".json";
			break;
			
		case XML:
			extension = ".xml";
			break;
			
		default:
			break;
		}
    	
        return String.format("%s/appconf/%s/%s%s", host, IGGSDK.sharedInstance().getGameId(), name, extension);
    }
	
	public static String getProductAPI() {
		String productUrl;
		if (IGGSDK.sharedInstance().getPlatform() == IGGSDKConstant.IGGPlatform.M176) {
			productUrl = "http://pay.portal.example/api/get_game_card.php";
		} else {
			productUrl = "http://pay-fb.publisher.example/api/get_game_card.php";
		}
		return productUrl;
	}
	
	public static String getMyCard(){
		String productUrl = "http://pay.partner.example/api/get_game_card.php";
		return productUrl;
	}
	
	public static String getProductOrderNumberAPI() {
		String productOrderNumberUrl = "http://pay.billing.example/mycard/get_transaction.php";
		
		return productOrderNumberUrl;
	}
}
