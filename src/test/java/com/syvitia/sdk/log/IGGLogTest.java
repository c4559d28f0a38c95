/*
 * Sends a login log through IGGLog.logForLogin to test addresses and checks the error type and
 * success flag the listener reports. A working address gives NONE true, an unknown path on the
 * right host gives BUSINESS false, and a host that does not resolve gives SYSTEM false. Each test
 * runs with a guest session created in setUp.
 */
package com.syvitia.sdk.log;

import static org.junit.Assert.assertEquals;

import com.syvitia.TestSupport;
import com.syvitia.TestSupport.Result;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.error.IGGError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IGGLogTest {

	@Before
	public void setUp() {
		TestSupport.setUp();
		IGGAccountSession.quickCreate(IGGSDKConstant.IGGLoginType.GUEST, "100000001", "key", false, "");
	}

	/**
	 * Blocks until the listener fires, then returns "errorType success".
	 */
	private String log(String address) {
		final Result<String> result = new Result<String>();
		new IGGLog().logForLogin(address, new IGGLog.LoginLogListener() {
			@Override
			public void onLoginLogFinished(IGGError error, boolean success) {
				result.set(error.getType() + " " + success);
			}
		});
		return result.get();
	}

	@Test
	public void logForLogin() {
		assertEquals("NONE true", log("http://collect-snd.adlog.example/login_log.php"));
	}

	@Test
	public void logForLoginFailures() {
		assertEquals("BUSINESS false", log("http://collect-snd.adlog.example/no_log.php"));
		// The .invalid host can't resolve, so the request fails before any server reply.
		assertEquals("SYSTEM false", log("http://no-log.invalid/login_log.php"));
	}
}
