/*
 * Walks one device through the mobile device service in order: register, move to a new
 * registration id, set the user's message types, load the types, mark a message, unregister, then
 * mark again under FANTASY_PLUS, where marking must fail. Each step depends on the one before,
 * since the update looks up the first id and the unregister uses the id the update gave. The
 * platform switch comes last because it makes later requests fail.
 */
package com.syvitia.sdk.service;

import static org.junit.Assert.assertEquals;

import com.syvitia.TestSupport;
import com.syvitia.TestSupport.Result;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.bean.IGGMobileDeviceInfo;
import com.syvitia.sdk.error.IGGError;

import java.util.Arrays;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IGGMobileDeviceServiceTest {

	/**
	 * Records the error type name, so "NONE" means the step finished without error.
	 */
	private static IGGMobileDeviceService.DeviceRegistrationListener registration(final Result<String> result) {
		return new IGGMobileDeviceService.DeviceRegistrationListener() {
			@Override
			public void onDeviceRegistrationFinished(IGGError error) {
				result.set(error.getType().name());
			}
		};
	}

	@Test
	public void deviceUserAndMessages() {
		// Here setup runs inside the test; the class has no @Before.
		TestSupport.setUp();
		IGGAccountSession.quickCreate(IGGSDKConstant.IGGLoginType.GUEST, "100000001", "key", false, "");
		IGGMobileDeviceService service = new IGGMobileDeviceService();
		String regId = UUID.randomUUID().toString();
		String newRegId = UUID.randomUUID().toString();
		Result<String> result = new Result<String>();
		service.registerDevice(regId, "100000001", "ad-id", registration(result));
		assertEquals("NONE", result.get());

		result = new Result<String>();
		IGGMobileDeviceInfo info = new IGGMobileDeviceInfo();
		info.setD_regid(regId);
		// The info carries the old id, and newRegId is the id the device should take.
		service.updateRegisterDevice(info, newRegId, "", registration(result));
		assertEquals("NONE", result.get());

		final Result<String> user = new Result<String>();
		service.updateUser("1,2", new IGGMobileDeviceService.UpdateUserListener() {
			@Override
			public void onUpdateUserListenerFinished(IGGError error) {
				user.set(error.getType().name());
			}
		});
		assertEquals("NONE", user.get());

		final Result<String[]> types = new Result<String[]>();
		service.loadMessageTypes(new IGGMobileDeviceService.MessageTypesListener() {
			@Override
			public void onMessageTypesLoadFinished(IGGError error, String[] messageTypes) {
				types.set(messageTypes);
			}
		});
		// The loaded types must be exactly "1", "2", "3", in that order.
		assertEquals(Arrays.asList("1", "2", "3"), Arrays.asList(types.get()));

		final Result<Boolean> marked = new Result<Boolean>();
		// The message id is derived from this run's random regId, so each run marks a different
		// message.
		service.markMessage("q-" + regId, IGGMobileDeviceService.MESSAGE_STATE_OFFLINE_READ, new IGGMobileDeviceService.messageMarkingListener() {
			@Override
			public void onMessageMarkingFinished(IGGError error, boolean success) {
				marked.set(success);
			}
		});
		assertEquals(Boolean.TRUE, marked.get());

		result = new Result<String>();
		// The device is unregistered under the id the update gave it.
		service.unregisterDevice(newRegId, registration(result));
		assertEquals("NONE", result.get());

		// the hosts file leaves out the FANTASY_PLUS push server: marking fails as without a network
		IGGSDK.sharedInstance().setPlatform(IGGSDKConstant.IGGPlatform.FANTASY_PLUS);
		final Result<String> failed = new Result<String>();
		service.markMessage("q-" + regId, IGGMobileDeviceService.MESSAGE_STATE_OFFLINE_READ, new IGGMobileDeviceService.messageMarkingListener() {
			@Override
			public void onMessageMarkingFinished(IGGError error, boolean success) {
				failed.set(error.getType() + " " + success);
			}
		});
		// Marking must report error type SYSTEM with success false.
		assertEquals("SYSTEM false", failed.get());
	}
}
