package com.syvitia.sdk.log;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.service.IGGLogService;

/**
 * Log API includes functions related to IGG logging.
 */
public class IGGLog {

	/**
	 * Sent with every login log request; it is public and mutable, so it has to be assigned before
	 * logForLogin is called.
	 */
	public static String SECRET = "YOUR_LOG_SECRET";

	/**
	 * Send log request when user login.
	 * @param logServerAPIBaseURL The url of IGG Log Server
	 * @param listener The callback of log
	 */
	public void logForLogin(String logServerAPIBaseURL, final LoginLogListener listener) {
		IGGLogService logService = new IGGLogService();
		// Reads the current session when called, so IGGAccountSession.currentSession must be set
		// by then.
		logService.logForLogin(logServerAPIBaseURL, SECRET, IGGSDK.sharedInstance().getGameId(), IGGAccountSession.currentSession.getIGGId(), new IGGLogService.LogListener() {
			
			@Override
			public void onLogFinished(IGGError error, boolean success) {
				// The listener is called without a null check, so callers must pass one.
				listener.onLoginLogFinished(error, success);
			}
		});
	}
	
	public interface LoginLogListener {
		public void onLoginLogFinished(IGGError error, boolean success);
	}
}
