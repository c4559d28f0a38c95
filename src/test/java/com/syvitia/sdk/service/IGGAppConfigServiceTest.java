/*
 * Loads the "settings" app config in each content format and checks its shape: key=value lines for
 * DEFAULT, a JSON object with a server field, and XML starting with a settings element. The load
 * helper turns an error into "error <type>", so a failure shows its error type in the assertion
 * message instead of a null or empty string.
 */
package com.syvitia.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syvitia.TestSupport;
import com.syvitia.TestSupport.Result;
import com.syvitia.sdk.IGGSDKConstant.IGGAppConfigContentFormat;
import com.syvitia.sdk.error.IGGError;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IGGAppConfigServiceTest {

	@Before
	public void setUp() {
		TestSupport.setUp();
	}

	private String load(IGGAppConfigContentFormat format) {
		final Result<String> result = new Result<String>();
		new IGGAppConfigService().load("settings", format, new IGGAppConfigService.AppConfigListener() {
			@Override
			public void onAppConfigLoadFinished(IGGError error, String appConfigString) {
				// A none error yields the content string, and anything else yields the error type,
				// so every outcome is a comparable string.
				result.set(error.isNone() ? appConfigString : "error " + error.getType());
			}
		});
		return result.get();
	}

	@Test
	public void loadInEachFormat() throws Exception {
		assertEquals("server=s1\nnotice=Welcome to the game\n", load(IGGAppConfigContentFormat.DEFAULT));
		assertEquals("s1", new JSONObject(load(IGGAppConfigContentFormat.JSON)).getString("server"));
		assertTrue(load(IGGAppConfigContentFormat.XML).contains("<settings><server>s1</server>"));
	}
}
