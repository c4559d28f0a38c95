/*
 * Drives IGGOfferFacade through showcase loading, offer claiming and dismissal, and checks the
 * status codes. setUp creates a guest with a random id, so the server sees a new user each run,
 * and then waits for the facade to initialize. Each helper blocks on its listener, stores the
 * delivered showcase or offer in a field and returns the status. Dismissal acts on the showcase
 * from the last load, so the order of calls matters.
 */
package com.syvitia.sdk.offer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.syvitia.TestSupport;
import com.syvitia.TestSupport.Result;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.IGGAccountSession;

import java.util.Locale;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IGGOfferFacadeTest {
	private IGGOfferFacade facade;
	/**
	 * volatile, so values written in listener callbacks are seen by the test thread that reads
	 * them after result.get().
	 */
	private volatile IGGShowcase showcase;
	private volatile IGGOffer offer;

	@Before
	public void setUp() {
		TestSupport.setUp();
		// nextInt(100000000) yields 0 to 99999999, so ids fall in 200000000 to 299999999.
		IGGAccountSession.quickCreate(IGGSDKConstant.IGGLoginType.GUEST, String.valueOf(200000000 + new Random().nextInt(100000000)),
				"key", false, "");
		final Result<IGGOfferFacade> result = new Result<IGGOfferFacade>();
		new IGGOfferFacade(new IGGOfferFacade.InitializationListener() {
			@Override
			public void onInitializeFinished(IGGOfferFacade manager) {
				result.set(manager);
			}
		});
		facade = result.get();
	}

	private String load() {
		final Result<String> result = new Result<String>();
		facade.loadShowcase(new IGGOfferFacade.ShowcaseListener() {
			@Override
			public void onShowcaseLoaded(IGGShowcase loaded, String status, String message) {
				showcase = loaded;
				result.set(status);
			}
		});
		return result.get();
	}

	private String claim() {
		final Result<String> result = new Result<String>();
		facade.claimOffer(new IGGOfferFacade.OfferListener() {
			@Override
			public void onClaimingFinished(IGGOffer claimed, String status, String message) {
				offer = claimed;
				result.set(status);
			}
		});
		return result.get();
	}

	private String dismiss(boolean forever) {
		final Result<String> result = new Result<String>();
		IGGOfferFacade.GeneralOperationListener listener = new IGGOfferFacade.GeneralOperationListener() {
			@Override
			public void onFinished(boolean success, String status, String message) {
				result.set(success + " " + status);
			}
		};
		if (forever) {
			facade.onDismissForever(showcase, listener);
		} else {
			facade.onDismiss(showcase, listener);
		}
		return result.get();
	}

	@Test
	public void showcaseClaimAndDismiss() {
		// A plain dismiss leaves the showcase loadable ("0"). After a dismiss forever, the next
		// load returns B101 with no showcase.
		assertEquals("0", load());
		assertEquals("101 Dark Realm com.syvitia.android.darkrealm market://details?id=com.syvitia.android.darkrealm 50 Gems",
				showcase.getId() + " " + showcase.getTitle() + " " + showcase.getTargetApp() + " " + showcase.getTargetURL() + " "
						+ showcase.getReward().getRewardDisplay());
		assertEquals("0", claim());
		assertEquals("50 Gems com.syvitia.android.bloodblade 1036039902",
				offer.getReward().getRewardDisplay() + " " + offer.getSourceApp() + " " + offer.getSourceAppId());
		assertEquals("true 0", dismiss(false));
		assertEquals("0", load());
		assertEquals("true 0", dismiss(true));
		assertEquals("B101", load());
		assertNull(showcase);
	}

	@Test
	public void claimCodesAndRewardDisplay() {
		// A claim before any load fails with B102 and no offer. After a load the first claim
		// succeeds, and a second claim returns B101.
		assertEquals("B102", claim());
		assertNull(offer);
		assertEquals("0", load());
		assertEquals("0", claim());
		assertEquals("B101", claim());
		Locale locale = Locale.getDefault();
		// German formatting groups thousands with a dot, so 1500 points display as "1.500 Gold".
		Locale.setDefault(Locale.GERMANY);
		try {
			IGGOfferReward reward = new IGGOfferReward();
			reward.setPointsAwarded(1500);
			reward.setRewardName("Gold");
			assertEquals("1.500 Gold", reward.getRewardDisplay());
		} finally {
			Locale.setDefault(locale);
		}
	}
}
