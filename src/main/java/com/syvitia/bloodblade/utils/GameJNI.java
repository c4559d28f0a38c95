/*
 * Static bridge between the game's native code and Android, the account SDK, Facebook, AdX
 * tracking and payments. Login and bind methods start the matching SDK or Facebook flow, often on
 * a new thread or the activity's handler, and report back through the native methods declared
 * here. The activity set by setMmorpg, the lazily built payment helper, selectedEmail and several
 * preference keys ("relogin", "login_platform_type", "email", "facebook_token", "facebook_name",
 * "facebook_id", "ADX_REPORT") are shared by these flows. invalidateLoginSession writes the
 * platform and relogin flag that the next accountlogin call reads to pick its path.
 */
package com.syvitia.bloodblade.utils;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.AdX.tag.AdXConnect;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.syvitia.android.bloodblade.ActivityGoogleAuth;
import com.syvitia.android.bloodblade.Mmorpg;
import com.syvitia.android.bloodblade.NetTool;
import com.syvitia.android.bloodblade.PaymentHelper;
import com.syvitia.android.bloodblade.PreferencesMgr;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGURLBundle;
import com.syvitia.sdk.account.GooglePlay;
import com.syvitia.sdk.account.IGGAccountBind;
import com.syvitia.sdk.account.IGGAccountLogin;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.account.IGGDeviceGuest;
import com.syvitia.sdk.push.IGGGCMPushNotification;
import com.syvitia.sdk.push.IGGPushNotification;
import com.syvitia.util.DeviceUtil;

import java.net.URLEncoder;

import org.json.JSONObject;

public class GameJNI {
	/**
	 * Activity shared by every method here; most entry points do nothing while it is null, but the
	 * login callbacks, accountlogin, invalidateLoginSession, reportAdxChannel, onGoogleBindResult,
	 * onGoogleLoginResult and linkOfferUrl use it without a check, so setMmorpg must run first.
	 */
	static Mmorpg mmorpg = null;
	/**
	 * Created on the UI handler by the first initPayment call; getPaymentItems, purchaseItem and
	 * handleActivityResult skip their work while it is null.
	 */
	private static PaymentHelper payment = null;

	public static Mmorpg getMmorpg() {
		return mmorpg;
	}

	/**
	 * When the activity is non-null, registers with AdX and sends a "launch" event keyed by the
	 * device IMEI; any exception is only printed, so setting the activity never fails because of
	 * tracking.
	 */
	public static void setMmorpg(Mmorpg _mmorpg) {
		mmorpg = _mmorpg;
		if (mmorpg != null) {
			try {
				AdXConnect.getAdXConnectInstance(mmorpg.getApplicationContext(), false, AdXConnect.LOGLEVEL);
				AdXConnect.getAdXConnectEventInstance(mmorpg.getApplicationContext(),
						"launch", DeviceUtil.getIMEI(mmorpg.getApplicationContext()), "");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	static public void openDialog(String url) {
		if (mmorpg != null) {
			mmorpg.setAndOpenURL(url);
		}
	}

	/**
	 * The package lookup throws when "com.facebook.katana" is not installed, and startActivity can
	 * throw when oid cannot be viewed; either way the catch falls back to showing openurl in the
	 * in-game dialog.
	 */
	static public void tryOpenFacebook(String openurl, String oid) {
		if (mmorpg != null) {
			try {
				mmorpg.getPackageManager().getPackageInfo(
						"com.facebook.katana", 0);
				mmorpg.startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse(oid)));
			} catch (Exception e) {
				e.printStackTrace();
				openDialog(openurl);
			}
		}
	}

	static public void openURL(String url) {
		if (mmorpg != null) {
			mmorpg.openURL(url);
		}
	}
	static public void openMarket(String id){
		if(mmorpg!=null){
			mmorpg.openMarket(id);
		}
	}
	/**
	 * Epoch milliseconds are returned as a double, which holds whole numbers exactly up to 2^53,
	 * far above current millisecond values.
	 */
	static public double currentTimeMillis() {
		return (double) System.currentTimeMillis();
	}

	/**
	 * The type argument uses the loginTypeToInt codes: 1 guest, 2 Google Play, 3 Facebook, 0
	 * other.
	 */
	static native void nativeLoginOK(String iggId, String accessKey,
			boolean hasBind, String user, int type);

	static native void nativeLoginFailed(int err);

	static native void nativeFacebookLoginOK(String iggId, String accessKey,
			String email, boolean hasBind);

	private static native void nativeGoogleLoginOK(String iggId, String accesskey,
			String email, boolean hasBind);

	static native void nativeBindFacebookAccount(boolean success,
			boolean hadBeenBound);

	public static native void nativeBindGoogleAccount(String email,
			boolean success, boolean hadBeenBound);

	private static native void nativeGetGoogleAccount(String email);

	/**
	 * When "relogin" is not set, the SDK restores the saved session; otherwise the flag is cleared
	 * and the stored platform decides: 2 Google with the saved email, 1 Facebook, anything else
	 * guest. These stored codes come from invalidateLoginSession and differ from loginTypeToInt
	 * (there Facebook is 3).
	 */
	static public void accountlogin() {
		boolean autoLogin = !PreferencesMgr.getInstance().getBoolean(mmorpg,
				"relogin");
		if (autoLogin) {
			autoLogin();
		} else {
			PreferencesMgr.getInstance().putBoolean(mmorpg,
					"relogin", false);
			int type = PreferencesMgr.getInstance().getInt(mmorpg,
					"login_platform_type");
			if (type == 2) {
				String email = PreferencesMgr.getInstance().getString(mmorpg,
						"email");
				loginWithGoogleAccount(email);
			} else if (type == 1) {
				loginWithFacebook();
			} else {
				accountLoginAsGuest();
			}
		}
	}

	/**
	 * Runs the SDK session login on a new thread. A null session reports 11, an invalid one or an
	 * expired local session reports 12; on success native gets the id, key, bind state, account
	 * name and type code, then the activity is notified and the one-time AdX report is started.
	 */
	public static void autoLogin() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				new IGGAccountLogin()
						.login(new IGGAccountLogin.LoginListener() {

							@Override
							public void onLoginFinished(IGGAccountSession loginSession) {
								if (loginSession == null) {
									nativeLoginFailed(ERR_LOGIN_SESSION_EMPTY);
								} else if (!loginSession.isValid()) {
									nativeLoginFailed(ERR_LOGIN_SESSION_INVALID);
								} else {
									nativeLoginOK(loginSession.getIGGId(),
											loginSession.getAccesskey(),
											loginSession.isHasBind(),
											getLoginAccount(loginSession
													.getLoginType()),
											loginTypeToInt(loginSession
													.getLoginType()));
									mmorpg.notifyLoginOK();
									// Long.valueOf requires the IGG id to be a decimal number.
									reportAdxChannel(1036039902, Long.valueOf(loginSession
											.getIGGId()));
								}
							}

							@Override
							public void onLocalSessionExpired(boolean isLocalExpired,
									IGGAccountSession session) { 
								nativeLoginFailed(ERR_LOGIN_SESSION_INVALID);
							}

						});
			}
		};
		thread.start();
	}

	/**
	 * Same result handling as autoLogin but logs in as a device guest; an expired local session is
	 * ignored here, so native receives no failure for it.
	 */
	static public void accountLoginAsGuest() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				new IGGAccountLogin().loginAsGuest(new IGGDeviceGuest(),
						new IGGAccountLogin.LoginListener() {

							@Override
							public void onLoginFinished(
									IGGAccountSession loginSession) {
								if (loginSession == null) {
									nativeLoginFailed(ERR_LOGIN_SESSION_EMPTY);
								} else if (!loginSession.isValid()) {
									nativeLoginFailed(ERR_LOGIN_SESSION_INVALID);
								} else {
									nativeLoginOK(loginSession.getIGGId(),
											loginSession.getAccesskey(),
											loginSession.isHasBind(),
											getLoginAccount(loginSession
													.getLoginType()),
											loginTypeToInt(loginSession
													.getLoginType()));
									mmorpg.notifyLoginOK();
									reportAdxChannel(1036039902, Long.valueOf(loginSession
											.getIGGId()));
								}
							}

							@Override
							public void onLocalSessionExpired(boolean isLocalExpired,
									IGGAccountSession session) { 
							}
						});
			}
		};
		thread.start();
	}

	/**
	 * Calls native once per locally registered Google email, so an empty array produces no calls.
	 */
	static public void getAccounts() {
		String[] emails = GooglePlay.getLocalRegisteredEmails();
		for (int i = 0; i < emails.length; i++) {
			nativeGetGoogleAccount(emails[i]);
		}
	}

	/**
	 * Email chosen for the last Google login or bind; onGoogleAccountLoginOK and the Google result
	 * callbacks read it after ActivityGoogleAuth returns, so it must be set before that activity
	 * starts.
	 */
	static public String selectedEmail;

	/**
	 * Stores the email, then starts ActivityGoogleAuth on the UI handler with the "bind" extra set
	 * to true.
	 */
	static public void bindWithGoogleAccount(String email) {
		selectedEmail = email;
		if (mmorpg != null) {
			mmorpg.getHandler().post(new Runnable() {

				@Override
				public void run() {
					Intent intent = new Intent(mmorpg, ActivityGoogleAuth.class);
					intent.putExtra("bind", true);
					mmorpg.startActivity(intent);
				}
			});
		}
	}

	/**
	 * Without an open Facebook session it authenticates first with login=false, which binds once
	 * the user profile arrives; otherwise it binds at once.
	 */
	static public void bindWithFacebook() {
		if (mmorpg != null) {
			Session session = Session.getActiveSession();
			if ((session == null) || !session.isOpened()) {
				authFacebook(false);
			} else {
				bindFacebook();
			}
		}
	}

	/**
	 * When the session opens, the token, then the user's name and id, are stored before continuing
	 * with login or bind, because both tasks read them from preferences. A null user stops the
	 * flow silently; only the CLOSED_LOGIN_FAILED state reports failure (login error 15, or bind
	 * false/false), other closed states report nothing.
	 */
	private static void authFacebook(final boolean login) {
		Session.openActiveSession(mmorpg, true, new Session.StatusCallback() {

			@Override
			public void call(Session session, SessionState state,
					Exception exception) {
				if (session.isOpened()) {
					PreferencesMgr.getInstance().putString(mmorpg, "facebook_token", session.getAccessToken());
					Request.executeMeRequestAsync(session,
							new Request.GraphUserCallback() {

								@Override
								public void onCompleted(GraphUser user,
										Response response) {

									if (user != null) {
										PreferencesMgr.getInstance().putString(mmorpg, "facebook_name", user.getName());
										PreferencesMgr.getInstance().putString(mmorpg, "facebook_id", user.getId());
										if (login) {
											loginFacebook();
										} else {
											bindFacebook();
										}
									}
								}
							});
				} else {
					if (state == SessionState.CLOSED_LOGIN_FAILED) {
						if (login) {
							nativeLoginFailed(ERR_LOGIN_FACEBOOK_SESSION_EMPTY);
						} else {
							nativeBindFacebookAccount(false, false);
						}

					}
				}
			}
		});
	}

	/**
	 * Runs on the UI handler; the SDK platform is set to IGG before logging in with the stored
	 * Facebook token and id. The failure codes are the literals 13 and 14, the same values as the
	 * Google-named constants.
	 */
	static class LoginFacebookTask implements Runnable {

		@Override
		public void run() {
			IGGAccountLogin account = new IGGAccountLogin();
			IGGSDK.sharedInstance().setPlatform(IGGSDKConstant.IGGPlatform.IGG);
			account.loginWithFacebook(PreferencesMgr.getInstance().getString(mmorpg,
					"facebook_token"), PreferencesMgr.getInstance().getString(mmorpg, "facebook_id"), mmorpg, new IGGAccountLogin.LoginListener() {

				@Override
				public void onLoginFinished(IGGAccountSession session) {
					if (session == null) {
						nativeLoginFailed(13);
					} else if (!session.isValid()) {
						nativeLoginFailed(14);
					} else {
						// The stored Facebook name goes in the email slot; when the session was
						// already open, the name and token are those saved by an earlier
						// authFacebook run.
						nativeFacebookLoginOK(session.getIGGId(), session
								.getAccesskey(), PreferencesMgr.getInstance()
								.getString(mmorpg,
										"facebook_name"),
								session.isHasBind());
						mmorpg.notifyLoginOK();
						reportAdxChannel(1036039902, Long.valueOf(session.getIGGId()));
					}
				}

				@Override
				public void onLocalSessionExpired(boolean isLocalExpired,
						IGGAccountSession session) {
				}
			});
		}
	}

	/**
	 * Binds the current account to the stored Facebook token and forwards both result flags
	 * unchanged to native.
	 */
	static class BindFacebookTask implements Runnable {

		@Override
		public void run() {
			IGGAccountBind accountBind = new IGGAccountBind();
			accountBind.bindToFacebook(PreferencesMgr.getInstance().getString(
					mmorpg, "facebook_token"), mmorpg, new BindFacebookListener());
		}

		class BindFacebookListener implements IGGAccountBind.BindListener {

			@Override
			public void onBindFinished(boolean success, boolean hadBeenBound) {
				System.out.println("On Facebook bind over: " + success
						+ hadBeenBound);
				nativeBindFacebookAccount(success, hadBeenBound);
			}
		}
	}

	static void bindFacebook() {
		if (mmorpg != null) {
			mmorpg.getHandler().post(new BindFacebookTask());
		}
	}

	/**
	 * The email is kept both in selectedEmail and in the "email" preference, which getLoginAccount
	 * and accountlogin read later; the auth activity is started without the "bind" extra, so it
	 * logs in.
	 */
	static public void loginWithGoogleAccount(String email) {
		if (mmorpg != null) {
			selectedEmail = email;
			System.out.println("Login With google account");
			PreferencesMgr.getInstance().putString(mmorpg, "email", email);
			mmorpg.getHandler().post(new Runnable() {

				@Override
				public void run() {
					Intent intent = new Intent(mmorpg, ActivityGoogleAuth.class);
					mmorpg.startActivity(intent);
				}
			});
		}
	}

	/**
	 * Receives the session from the Google auth flow: null reports 13, invalid reports 14. On
	 * success native gets selectedEmail as the email; when the SDK platform is not IGG, the GCM
	 * push singleton is initialized and then uninitialized before the AdX report.
	 */
	public static void onGoogleAccountLoginOK(IGGAccountSession loginSession) {
		if (loginSession == null) {
			nativeLoginFailed(ERR_LOGIN_GOOGLE_SESSION_EMPTY);
		} else if (!loginSession.isValid()) {
			nativeLoginFailed(ERR_LOGIN_GOOGLE_SESSION_INVALID);
		} else {
			nativeGoogleLoginOK(loginSession.getIGGId(), loginSession
					.getAccesskey(), selectedEmail, loginSession.isHasBind());
			mmorpg.notifyLoginOK();
			if (IGGSDK.sharedInstance().getPlatform() != IGGSDKConstant.IGGPlatform.IGG) {
				IGGGCMPushNotification gcm = (IGGGCMPushNotification) IGGPushNotification
						.sharedInstance().initialize();
				gcm.uninitialize();
			}
			reportAdxChannel(1036039902, Long.valueOf(loginSession.getIGGId()));
		}
	}

	static public void loginWithFacebook() {
		if (mmorpg != null) {
			Session session = Session.getActiveSession();
			if ((session == null) || !session.isOpened()) {
				authFacebook(true);
			} else {
				loginFacebook();
			}
		}
	}

	static void loginFacebook() {
		if (mmorpg != null) {
			mmorpg.getHandler().post(new LoginFacebookTask());
		}
	}

	/**
	 * A connected result restarts the bind flow with the same email; otherwise the failure is sent
	 * to native on the UI handler, with both flags false.
	 */
	public static void onGoogleBindResult(boolean connected) {
		if (connected) {
			bindWithGoogleAccount(selectedEmail);
		} else {
			mmorpg.getHandler().post(new Runnable() {

				@Override
				public void run() {
					nativeBindGoogleAccount(selectedEmail, false, false);
				}
			});
		}
	}

	/**
	 * A connected result restarts the Google login with the same email; otherwise error 13 is sent
	 * to native on the UI handler.
	 */
	public static void onGoogleLoginResult(boolean connected) {
		if (connected) {
			loginWithGoogleAccount(selectedEmail);
		} else {
			mmorpg.getHandler().post(new Runnable() {

				@Override
				public void run() {
					nativeLoginFailed(ERR_LOGIN_GOOGLE_SESSION_EMPTY);
				}
			});
		}
	}

	/**
	 * Saves the current session's platform (2 Google, 1 Facebook, 0 other) and sets "relogin", so
	 * the next accountlogin takes the stored-platform path; with no current session nothing is
	 * written.
	 */
	public static void invalidateLoginSession() {
		if (IGGAccountSession.currentSession != null) {
			if (IGGAccountSession.currentSession.getLoginType() == IGGSDKConstant.IGGLoginType.GOOGLE_PLAY)
				PreferencesMgr.getInstance().putInt(mmorpg,
						"login_platform_type", 2);
			else if (IGGAccountSession.currentSession.getLoginType() == IGGSDKConstant.IGGLoginType.Facebook) {
				PreferencesMgr.getInstance().putInt(mmorpg,
						"login_platform_type", 1);
			} else
				PreferencesMgr.getInstance().putInt(mmorpg,
						"login_platform_type", 0);
			PreferencesMgr.getInstance().putBoolean(mmorpg,
					"relogin", true);
		}
	}

	/**
	 * Four regional templates with game id, user id and channel placeholders; only SND_URL is used
	 * by getReportAdxChannelUrl.
	 */
	private static final String TW_URL = "http://collect-tw.adlog.example/adlog.php?g_id=%d&userid=%d&channel=%s";
	private static final String SG_URL = "http://collect-sg.adlog.example/adlog.php?g_id=%d&userid=%d&channel=%s";
	private static final String SND_URL = "http://collect-snd.adlog.example/adlog.php?g_id=%d&userid=%d&channel=%s";
	private static final String NL_URL = "http://collect-nl.adlog.example/adlog.php?g_id=%d&userid=%d&channel=%s";

	/**
	 * For example, gameId 1036039902, userId 5 and channel "abc" give
	 * ...adlog.php?g_id=1036039902&userid=5&channel=abc; the channel must already be URL-encoded.
	 */
	public static String getReportAdxChannelUrl(int gameId, long userId,
			String channel) {
		return String.format(SND_URL, gameId, userId, channel);
	}

	// Sends the AdX referral once; the flag is stored after the server answers with error_no 0.
	static void reportAdxChannel(final int gameId, final long iggID) {
		// The flag is checked before the thread starts, so calls made before a successful answer
		// each send a report.
		boolean hasAdxReport = PreferencesMgr.getInstance().getBoolean(
				mmorpg.getApplicationContext(), "ADX_REPORT");
		if (!hasAdxReport) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String referral = AdXConnect.getAdXReferral(mmorpg
								.getApplicationContext(), 25);
						String channel = "";
						// A null or empty referral leaves the channel empty rather than encoding
						// it.
						if (!TextUtils.isEmpty(referral)) {
							channel = URLEncoder.encode(referral, "UTF-8");
						}
						String url = getReportAdxChannelUrl(gameId, iggID, channel);
						String result = NetTool.executeHttpGet(url);
						// optInt yields 0 when "error_no" is absent, so such an answer also counts
						// as success; a non-JSON answer throws, is printed, and leaves the flag
						// unset so a later login retries.
						int errorNo = new JSONObject(result)
								.optInt("error_no");
						System.out.println(url + "   id: " + errorNo);
						if (errorNo == 0) {
							PreferencesMgr.getInstance().putBoolean(
									mmorpg.getApplicationContext(),
									"ADX_REPORT", true);
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * Prefers the MAC address and falls back to the IMEI when it is null or empty; "Unknown" while
	 * no activity is set.
	 */
	static public String getDeviceToken() {
		String result;
		if (mmorpg == null) {
			return "Unknown";
		} else {
			String mac = DeviceUtil.getLocalMacAddress(mmorpg);
			if (mac == null || mac.equals("")) {
				result = DeviceUtil.getIMEI(mmorpg);
			} else {
				result = mac;
			}
			return result;
		}
	}

	public static native void nativeDialogClose(String url);

	public static native void nativeInitMycard(boolean debugMode);

	public static native void nativePaymentItem(int productId, String currency,
			String name, String description, int decimalPrice,
			int priceMultiple, int credits, boolean onSale);

	public static native void nativePaymentEvent(int event);

	public static native void nativeInitJVM();

	public static native void nativePaymentSuccess();

	public static native void nativeInitVersionName(String name);

	/**
	 * Both times become whole days since the epoch by integer truncation (now from milliseconds,
	 * beginTime from seconds), with a negative gap clamped to 0. Example: beginTime 8640000 is day
	 * 100; at day 103 the gap is 3 and "Day 3 Login" is sent. num 0 with a gap of 0 or 1 sends
	 * "signup" with the IMEI instead.
	 */
	static public void setAccountLoginTime(int num, int beginTime) {
		if (mmorpg != null) {
			int day = (int) (System.currentTimeMillis() * 0.001 / 60 / 60 / 24);
			int beginDay = beginTime / 60 / 60 / 24;
			int diff = day - beginDay;
			if (diff < 0) {
				diff = 0;
			}
			final int new_diff = diff;
			if (num == 0 && new_diff <= 1) {
				mmorpg.getHandler().post(new Runnable() {
					@Override
					public void run() {
						AdXConnect.getAdXConnectEventInstance(mmorpg
								.getApplicationContext(), "signup", DeviceUtil
								.getIMEI(mmorpg.getApplicationContext()), "");
					}
				});
			} else {
				mmorpg.getHandler().post(new Runnable() {
					@Override
					public void run() {
						AdXConnect.getAdXConnectEventInstance(mmorpg
								.getApplicationContext(), "Day " + new_diff
								+ " Login", "", "");
					}
				});
			}
		}
	}

	static public void makeTapjoyOffer() {
		if (mmorpg != null) {
			mmorpg.getTapjoyHelper().makeOffer();
		}
	}

	/**
	 * The first call only builds the helper and sends no event from here; later calls send
	 * SUC_PAYMENT_PERPARE_OK (1000) to native.
	 */
	static public void initPayment() {
		if (mmorpg != null) {
			mmorpg.getHandler().post(new Runnable() {

				@Override
				public void run() {
					if (payment != null) {
						nativePaymentEvent(SUC_PAYMENT_PERPARE_OK);
					} else
						payment = new PaymentHelper(mmorpg);
				}
			});
		}

	}

	/**
	 * Runs on the caller's thread, unlike purchaseItem, which is posted to the UI handler.
	 */
	static public void getPaymentItems() {
		if (payment != null)
			payment.getProducts();
	}

	static public void purchaseItem(final int productId, final int index,
			final String basicTradeString) {
		if (payment != null && mmorpg != null) {
			mmorpg.getHandler().post(new Runnable() {

				@Override
				public void run() {
					payment.purchaseItem(productId, String.valueOf(index),
							basicTradeString);
				}
			});
		}
	}

	/**
	 * Event codes passed to nativePaymentEvent.
	 */
	public static final int SUC_PAYMENT_PERPARE_OK = 1000;
	public static final int ERR_PAYMENT_PERPARE = 1001;
	public static final int ERR_PAYMENT_PURCHASE_FAILED = 1002;
	public static final int ERR_PAYMENT_GET_ITEMS_FAILED = 1003;

	/**
	 * Error codes passed to nativeLoginFailed.
	 */
	public static final int ERR_LOGIN_SESSION_EMPTY = 11;
	public static final int ERR_LOGIN_SESSION_INVALID = 12;
	public static final int ERR_LOGIN_GOOGLE_SESSION_EMPTY = 13;
	public static final int ERR_LOGIN_GOOGLE_SESSION_INVALID = 14;
	public static final int ERR_LOGIN_FACEBOOK_SESSION_EMPTY = 15;
	public static final int ERR_LOGIN_FACEBOOK_SESSION_INVALID = 16;

	/**
	 * Types 1 to 5 map to service, forum, live chat, payment live chat and the Facebook page; any
	 * other value opens nothing.
	 */
	public static void postURL(int type) {
		if (type == 1) {
			openURL(IGGURLBundle.sharedInstance().serviceURL());
		} else if (type == 2) {
			openURL(IGGURLBundle.sharedInstance().forumURL());
		} else if (type == 3) {
			openURL(IGGURLBundle.sharedInstance().livechatURL());
		} else if (type == 4) {
			openURL(IGGURLBundle.sharedInstance().paymentLivechatURL());
		} else if (type == 5) {
			openURL("https://www.facebook.com/ExampleGamePage");
		}
	}

	/**
	 * Returns false while no payment helper exists; otherwise returns whether the helper consumed
	 * the result.
	 */
	public static boolean handleActivityResult(int requestCode,
			int resultCode, Intent data) {
		return payment != null
				&& payment.handleActivityResult(requestCode, resultCode, data);
	}

	static public void logEvent(String event) {
		if (mmorpg == null) {
			return;
		}
	}

	/**
	 * Posted to the UI handler, so the activity's invite runs there rather than on the calling
	 * thread.
	 */
	public static void inviteFriend(final String subject, final String msg) {
		if (mmorpg != null) {
			mmorpg.getHandler().post(new Runnable() {

				@Override
				public void run() {
					mmorpg.inviteFriend(subject, msg);
				}
			});
		}
	}

	/**
	 * Posted to the UI handler in the same way as inviteFriend.
	 */
	public static void inviteFacebookFriend(final String subject,
			final String msg) {
		if (mmorpg != null) {
			mmorpg.getHandler().post(new Runnable() {

				@Override
				public void run() {
					System.out.println("InviteFacebook friend");
					mmorpg.inviteFacebookFriend(subject, msg);
				}
			});
		}
	}

	/**
	 * A null type throws NullPointerException at the switch; unlisted types map to 0.
	 */
	static int loginTypeToInt(IGGSDKConstant.IGGLoginType type) {
		int result = 0;
		switch (type) {
		case GUEST:
			result = 1;
			break;
		case GOOGLE_PLAY:
			result = 2;
			break;
		case Facebook:
			result = 3;
			break;
		default:
			result = 0;
			break;
		}
		return result;
	}

	/**
	 * Account name shown to native: the saved email for Google Play, the saved Facebook name for
	 * Facebook, and "Guest" for every other type.
	 */
	static String getLoginAccount(IGGSDKConstant.IGGLoginType type) {
		String account = "Guest";
		if (type == IGGSDKConstant.IGGLoginType.GOOGLE_PLAY) {
			account = PreferencesMgr.getInstance().getString(mmorpg,
					"email");
		} else if (type == IGGSDKConstant.IGGLoginType.Facebook) {
			account = PreferencesMgr.getInstance().getString(mmorpg,
					"facebook_name");
		}
		return account;
	}

	/**
	 * True only when the label lookup succeeds; a missing package throws NameNotFoundException,
	 * which is printed, and false is returned, as it is when no activity is set.
	 */
	static public boolean isTargetAppInstalled(String packageName) {
		boolean result = false;
		if (mmorpg != null) {
			PackageManager pm = mmorpg.getPackageManager();
			String applicationName = null;
			try {
				applicationName = pm.getApplicationLabel(
						pm.getApplicationInfo(packageName,
								PackageManager.GET_META_DATA)).toString();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			if (applicationName != null) {
				result = true;
			}

		}
		return result;
	}

	static public void sendMail() {
		if (mmorpg != null) {
			mmorpg.sendMail();
		}
	}

	/**
	 * Empty string when there is no current session, so the uid parameter is then empty.
	 */
	private static String readIGGId() {
		return IGGAccountSession.currentSession == null ? ""
				: IGGAccountSession.currentSession.getIGGId();
	}

	/**
	 * Appends gid, uid, platform, aid, mac, imei and action in that fixed order without
	 * URL-encoding; a null MAC or IMEI is appended as the text "null" by string concatenation.
	 */
	static public String linkOfferUrl() {
		String baseUrl = "http://app-promotion.example/app-install/client-api.php";
		String progid = "?gid=" + IGGSDK.sharedInstance().getGameId();
		String iggid = "&uid=" + readIGGId();
		String platform = "&platform=android";
		String android_id = "&aid="
				+ Settings.Secure.getString(mmorpg.getApplication()
						.getContentResolver(), Settings.Secure.ANDROID_ID);
		String mac = "&mac="
				+ DeviceUtil.getLocalMacAddress(mmorpg.getApplication());
		String imei = "&imei="
				+ DeviceUtil.getIMEI(mmorpg.getApplication());
		String action = "&action=fetch-promotion";
		baseUrl += progid;
		baseUrl += iggid;
		baseUrl += platform;
		baseUrl += android_id;
		baseUrl += mac;
		baseUrl += imei;
		baseUrl += action;
		return baseUrl;
	}
}
