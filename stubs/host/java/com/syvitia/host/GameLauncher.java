// The game's start on the host: server stand-in up, Mmorpg built as Android would, the engine's start-up login played, its callback printed.
// Run: mvn test -Dtest=GameLauncher
package com.syvitia.host;

import static org.junit.Assert.assertNotNull;

import com.syvitia.android.bloodblade.Mmorpg;
import com.syvitia.bloodblade.utils.GameJNI;
import com.syvitia.bloodblade.utils.ShadowGameJNI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameLauncher {

	@Test
	public void start() {
		ServerStandIn.start();
		Robolectric.buildActivity(Mmorpg.class).setup();
		GameJNI.accountlogin();
		String login = ShadowGameJNI.awaitAny(30000, "nativeLoginOK", "nativeLoginFailed",
				"nativeGoogleLoginOK", "nativeFacebookLoginOK");
		System.out.println("Login callback: " + login);
		assertNotNull("no login callback within 30 s", login);
	}
}
