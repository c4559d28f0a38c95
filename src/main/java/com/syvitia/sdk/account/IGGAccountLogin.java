/*
 * Signs a user in by one of several routes (a stored session, a device guest, a Google Play token,
 * a Facebook token, or an account name and password) and registers new accounts. Each sign-in
 * route fills a request, sends it through IGGLoginService or IGGService, and on success stores a
 * new IGGAccountSession in the static IGGAccountSession.currentSession before calling the listener
 * and recording the last login time. On a failed reply the login routes pass on the result of
 * invalidateCurrentSession, and the name/password and register routes turn server error numbers
 * into "B" codes. The local expiry string and the keep time sent to the server both derive from
 * ACCESS_KEY_EXPIRED_IN. The Google Play and Facebook routes do their work inside an AsyncTask.
 */
package com.syvitia.sdk.account;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.syvitia.sdk.IGGAppProfile;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.bean.IGGLoginInfo;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.service.IGGLoginService;
import com.syvitia.sdk.service.IGGService;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号登录类，提供游客、{@link com.syvitia.sdk.IGGSDKConstant.IGGLoginType 不同社交账号} 和 IGG 账号的登录与注册流程
 */
public class IGGAccountLogin {

    /**
     * 登陆结果监听器接口。每种登陆操作完成后，通过该接口的 {@link #onLoginFinished(IGGAccountSession)} 方法通知调用者；
     * 当调用{@link #login(LoginListener)}登陆操作完成并得到账号信息后，通过接口的 {@link #onLocalSessionExpired(boolean, IGGAccountSession)} 方法通知调用者
     */
    public interface LoginListener {

        /**
         * 回调接口当登陆操作完成后，登陆相关信息通过参数返回。如果 session 不为 {@code null}，表示成功
         *
         * @param session 登陆后的账号信息
         */
        void onLoginFinished(IGGAccountSession session);

        /**
         * 回调接口当 {@link #login(LoginListener)}完成并得到账号信息后，回调接口返回 {@code true} 表示账号过期，需要重新进行登录操作。
         * 参数 session 表示当前本地账号
         *
         * @param isLocalExpired True if the validation result of current session is invalid which means we can not trust that the session is valid,
         *        then you need to handle this situation by calling another login method.
         * @param session The local session of current user after the login process finished.
         */
        void onLocalSessionExpired(boolean isLocalExpired, IGGAccountSession session);
    }

    public static final String TAG = "IGGLogin";

    /**
     * 5 * 24 * 3600 = 432000 seconds, or five days. It is sent to the server as the keep time and
     * is also added to the current time in getExpireTime, so changing it changes both together; it
     * is not final, so a change made at run time affects every later request.
     */
    public static int ACCESS_KEY_EXPIRED_IN = 5 * 24 * 3600;

    /**
     * Holds no state of its own: every call builds its own request and service, and the only state
     * shared between calls is the static IGGAccountSession.currentSession and the last login time
     * in IGGAppProfile.
     */
    public IGGAccountLogin() {
    }

    /**
     * 当前登陆，尝试使用本地保存的账户信息（{@link IGGAccountSession#currentSession currentSession}）进行登陆。<br>
     * 本地账号无效的情况下，尝试使用设备ID进行游客登陆。<br>
     *
     * @param listener 当登陆过程结束后，通过该 listener ({@link LoginListener#onLoginFinished(IGGAccountSession) onLoginFinished})回调方法通知登陆结果状态
     */
    public void login(final LoginListener listener) {
        Log.i(TAG, "Attempt to restore session from local storage");

        // restoreAsCurrent both reads the stored session and installs it as the current one, so
        // the validity check below runs on what the rest of the SDK now sees as current.
        final IGGAccountSession session = IGGAccountSession.restoreAsCurrent();
        if (session.isValid()) {
            Log.i(TAG, "Session fetched from local storage is valid:");
            session.dumpToLogCat();

            // A session that passes the local check may still be rejected by the verification, so
            // the listener gets exactly one of two callbacks here: onLocalSessionExpired when
            // either side reports expiry, otherwise onLoginFinished.
            session.verifyIfNeed(new IGGAccountSession.IGGSessionListener() {
                @Override
                public void onSessionExpired(boolean isLocalExpired, boolean isRemoteExpired, IGGAccountSession session) {
                    if (isLocalExpired || isRemoteExpired) {
                        // The login time is not updated on this branch; the caller is expected to
                        // start another login method, which records the time itself when it
                        // succeeds.
                        listener.onLocalSessionExpired(true, session);
                    } else {
                        listener.onLoginFinished(session);

                        // 记录本次登陆的时间
                        IGGAppProfile.sharedInstance().updateLastLoginTime();
                    }
                }
            });
        } else {
            Log.i(TAG, "Session fetched from local storage is valid. "
                    + "Trying to login as guest with device identifier");

            try {
                // Falls back to a guest login keyed by the device; any exception thrown while
                // building the guest or starting the request ends the flow with a null session
                // rather than propagating.
                loginAsGuest(new IGGDeviceGuest(), listener);

            } catch (Exception e) {
                listener.onLoginFinished(null);
            }
        }
    }

    /**
     * 以游客身份登陆，使用 guest 提供的标识向服务器请求登陆。
     *
     * @param guest 提供游客标识的对象
     * @param listener 当登陆过程结束后，通过该 listener ({@link LoginListener#onLoginFinished(IGGAccountSession) onLoginFinished})回调方法通知登陆结果状态
     */
    public void loginAsGuest(final IGGGuest guest, final LoginListener listener) {
        Log.i("GuestLoginOperation", "requestLogin");
        // 创建网络请求实体
        final IGGLoginInfo loginInfo = new IGGLoginInfo();
        try {
            // If the identifier cannot be obtained no request is sent: the listener gets null at
            // once and the current session is left untouched.
            loginInfo.setM_guest(guest.getIdentifier());

        } catch (Exception e) {
            e.printStackTrace();
            listener.onLoginFinished(null);
            return;
        }
        // Computed before the request, so the stored expiry counts from when the request was made;
        // with the default 432000 seconds it lies 432,000,000 ms after this moment.
        final String expireTime = getExpireTime();
        Log.i("GuestLoginOperation", "expireTime："+expireTime);
        // The current time in milliseconds, written as a decimal string, is used as the request
        // key.
        loginInfo.setM_key(String.valueOf(System.currentTimeMillis()));
        loginInfo.setKeep_time(ACCESS_KEY_EXPIRED_IN);
        loginInfo.setM_game_id(IGGSDK.sharedInstance().getGameId());
        // 请求服务器验证账号
        IGGLoginService service = new IGGLoginService();
        service.guestLogin(loginInfo, new IGGLoginService.LoginOperationListener() {

            @Override
            public void onLoginOperationFinished(IGGError error, Map<String, Object> userData) {
                // Any transport or service error replaces the current session with the invalidated
                // one and hands that object to the listener instead of null.
                if (error.isOccurred()) {
                    listener.onLoginFinished(IGGAccountSession.invalidateCurrentSession());

                } else {
                    // The guest reply carries its flags as strings: success needs "login" equal to
                    // "1", and "hasbind" equal to "1" marks the guest as already bound.
                    if(!((String)userData.get("login")).equals("1")){
                        listener.onLoginFinished(IGGAccountSession.invalidateCurrentSession());
                    }else{
                        // The new session is installed as current before the listener runs, so
                        // code inside the callback that reads currentSession sees the same object
                        // it was passed.
                        IGGAccountSession.currentSession =
                                IGGAccountSession.quickCreate(IGGSDKConstant.IGGLoginType.GUEST, userData.get("IggId").toString(),
                                (String)userData.get("AccessKey"),
                                    ((String)userData.get("hasbind")).equals("1"), expireTime);

                        listener.onLoginFinished(IGGAccountSession.currentSession);
                        // 记录本次登陆的时间
                        IGGAppProfile.sharedInstance().updateLastLoginTime();
                    }
                }
            }
        });

    }

    /**
     * 在 {@link Activity#onActivityResult(int, int, Intent)} 中，通过处理结果的 requestCode 是否为 1001，判断是否为用户选择谷歌账号活动返回。<br>
     * 验证用户状态，当验证结果发生异常时，通过登陆结果监听器接口 ({@link com.syvitia.sdk.account.IGGAccountLogin.LoginListener#onLoginFinished(IGGAccountSession)  onLoginFinished})返回 {@code null} 参数表示失败。{@link com.google.android.gms.auth.UserRecoverableAuthException}的处理比较特殊，当发生此异常的时候，会以 requestCode 1001 启动用户授权活动。
     *
     * @param email 用户在系统中选择的谷歌邮箱账号
     * @param activity 应用的 Activity引用
     * @param listener Google Plus 登陆结果监听器回调方法
     */
    public void loginWithGooglePlay(final String email, final Activity activity, final LoginListener listener) {
        // GoogleAuthUtil.getToken blocks on network work and must not run on the main thread, so
        // the whole Google flow, including the service call and the listener callbacks made from
        // it, runs in doInBackground.
        final AsyncTask<Object, Integer, Object> task = new AsyncTask<Object, Integer, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                try {
                    Log.i("loginWithGooglePlay",
                            email + "oauth2:https://www.googleapis.com/auth/plus.me "
                                    + "https://www.googleapis.com/auth/userinfo.profile"
                                    + activity.getApplicationContext());

                    // Requests an OAuth2 token for two scopes; the scope string is "oauth2:"
                    // followed by the scope URLs separated by a single space.
                    String token = GoogleAuthUtil.getToken(activity.getApplicationContext(), email,
                            "oauth2:https://www.googleapis.com/auth/plus.me "
                                    + "https://www.googleapis.com/auth/userinfo.profile");

                    Log.i("loginWithGooglePlay", "get google play account token");

                    // 不在授权中心出现授权记录。需使用token之后，调用此方法。
                    GoogleAuthUtil.invalidateToken(activity.getApplicationContext(), token);

                    // 创建网络请求实体
                    final IGGLoginInfo loginInfo = new IGGLoginInfo();
                    loginInfo.setGoogle_plus_token(token);
                    // Unlike the guest route, the guest field here carries the device register id
                    // from IGGSDK rather than an IGGGuest identifier.
                    loginInfo.setM_guest(IGGSDK.sharedInstance().getDeviceRegisterId());
                    loginInfo.setM_key(String.valueOf(System.currentTimeMillis()));
                    loginInfo.setM_game_id(IGGSDK.sharedInstance().getGameId());
                    loginInfo.setKeep_time(ACCESS_KEY_EXPIRED_IN);

                    final String expireTime = getExpireTime();

                    // 请求服务器验证账号
                    try {
                        IGGLoginService service = new IGGLoginService();
                        service.googleplusAccountLogin(loginInfo, new IGGLoginService.LoginOperationListener() {
                            @Override
                            public void onLoginOperationFinished(IGGError error, Map<String, Object> userData) {
                                if (error.isNone()) {
                                    // The service's map uses the keys "IggId" and "AccessKey",
                                    // unlike the lowercase "iggid" / "access_key" in the IGG
                                    // account responses.
                                    if(((String) userData.get("login")).equals("1")){
                                        // The chosen Google email is kept in the session's extra
                                        // map under "email"; the session is always created with
                                        // its bound flag set to true.
                                        HashMap<String, String> extra = new HashMap<String, String>();
                                        extra.put("email", email);
                                        IGGAccountSession newSession =
                                                IGGAccountSession.quickCreate(IGGSDKConstant.IGGLoginType.GOOGLE_PLAY,
                                                (String) userData.get("IggId"), userData.get("AccessKey").toString(), true, expireTime);
                                        newSession.setExtra(extra);
                                        IGGAccountSession.currentSession = newSession;
                                        listener.onLoginFinished(IGGAccountSession.currentSession);
                                        // 记录本次登陆的时间
                                        IGGAppProfile.sharedInstance().updateLastLoginTime();
                                    }else{
                                        // A reply without "login" equal to "1" is treated like a
                                        // service error and invalidates the current session.
                                        listener.onLoginFinished(IGGAccountSession.invalidateCurrentSession());
                                    }
                                } else {
                                    listener.onLoginFinished(IGGAccountSession.invalidateCurrentSession());
                                }
                            }
                        });
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        // An exception while starting the service request ends the flow with null
                        // and leaves the current session as it was.
                        listener.onLoginFinished(null);
                    }
                } catch (GooglePlayServicesAvailabilityException playEx) {
                    Log.i("loginWithGooglePlay", "GooglePlayServicesAvailabilityException: " + playEx.getMessage());
                    listener.onLoginFinished(null);

                } catch (UserRecoverableAuthException userAuthEx) {
                    // Start the user recoverable action using the intent returned by
                    // getIntent()
                    activity.startActivityForResult(userAuthEx.getIntent(), IGGAccountBind.REQUEST_CODE_RECOVER_FROM_AUTH_ERROR);
                } catch (GoogleAuthException authEx) {
                    Log.i("loginWithGooglePlay", "GoogleAuthException: " + authEx.getMessage());
                    listener.onLoginFinished(null);

                } catch (IOException ioEx) {
                    Log.i("loginWithGooglePlay", "IOException: " + ioEx.getMessage());
                    listener.onLoginFinished(null);
                }
                return null;
            }
        };
        // The task takes no parameters; the single null argument only satisfies the varargs
        // signature.
        task.execute((Object) null);
    }

    /**
     * 使用Facebook 账户登录
     * @param accessToken  Facebook 提供的 access token
     * @param playerId Facebook 提供的 user id
     * @param activity 应用的 Activity引用
     * @param listener  登录结果监听器回调方法
     */
    public void loginWithFacebook(final String accessToken, final String playerId, final Activity activity, final LoginListener listener) {
        // The Facebook flow also runs inside an AsyncTask, so the service call and its listener
        // callbacks start from doInBackground.
        final AsyncTask<Object, Integer, Object> task = new AsyncTask<Object, Integer, Object>() {

            @Override
            protected Object doInBackground(Object... params) {
                // 创建网络请求实体
                final IGGLoginInfo loginInfo = new IGGLoginInfo();
                // The Facebook access token and user id travel as the third-party access key and
                // platform id, alongside the same device id, time key, game id and keep time used
                // by the Google route.
                loginInfo.setThird_access_key(accessToken);
                loginInfo.setPlatform_id(playerId);
                loginInfo.setM_guest(IGGSDK.sharedInstance().getDeviceRegisterId());
                loginInfo.setM_key(String.valueOf(System.currentTimeMillis()));
                loginInfo.setM_game_id(IGGSDK.sharedInstance().getGameId());
                loginInfo.setKeep_time(ACCESS_KEY_EXPIRED_IN);

                final String expireTime = getExpireTime();

                // 请求服务器验证账号
                try {
                    IGGLoginService service = new IGGLoginService();
                    service.thirdAccountLogin(loginInfo, new IGGLoginService.LoginOperationListener() {
                        @Override
                        public void onLoginOperationFinished(IGGError error, Map<String, Object> userData) {
                            // Success is decided by the error alone; this route does not read a
                            // "login" field before building a Facebook session with its bound flag
                            // set to true.
                            if (error.isNone()) {
                                IGGAccountSession newSession =
                                        IGGAccountSession.quickCreate(IGGSDKConstant.IGGLoginType.Facebook,
                                                (String) userData.get("IggId"), userData.get("AccessKey").toString(), true, expireTime);
                                IGGAccountSession.currentSession = newSession;
                                listener.onLoginFinished(IGGAccountSession.currentSession);
                                // 记录本次登陆的时间
                                IGGAppProfile.sharedInstance().updateLastLoginTime();
                            } else {
                                listener.onLoginFinished(IGGAccountSession.invalidateCurrentSession());
                            }
                        }
                    });
                } catch (Exception e2) {
                    e2.printStackTrace();
                    listener.onLoginFinished(null);
                }

                return null;
            }

        };
        task.execute((Object) null);
    }

    /**
     * 使用IGG ID 账户登录
     * @param account 为IGG ID 账户
     * @param password  为IGG ID 账户 密码
     * @param listener  登录结果监听器回调方法,如果 IGGAccountSession 不为 null,即登录成功. businessCode 为 "0",反之亦然.
     */
    public void loginWithIGGAccount(final String account, final String password, final IGGLoginListener listener) {
        // Name/password login goes through the flat CGI request rather than IGGLoginService, and
        // reports results through IGGLoginListener with a business code instead of only a session.
        final String API = IGGURLHelper.getCGIURL("/public/igg_login");

        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("m_game_id", IGGSDK.sharedInstance().getGameId());
        parameters.put("m_name", account);
        parameters.put("m_pass", password);
        parameters.put("m_keeptime", String.valueOf(ACCESS_KEY_EXPIRED_IN));

        final String expireTime = getExpireTime();

        IGGService service = new IGGService();
        service.CGIRequestForFlatStruct(API, parameters, new IGGService.CGIRequestListener() {
            @Override
            public void onCGIRequestFinished(IGGError error, JSONObject responseJSON, String responseRaw) {
                if (error.isNone()) {
                    try {
                        // This reply is JSON, so "login" is read as an integer and the id and key
                        // come from lowercase "iggid" and "access_key"; a missing or non-numeric
                        // field throws JSONException and is reported as "B001".
                        if (responseJSON.getInt("login") == 1) {
                            IGGAccountSession.currentSession = IGGAccountSession.quickCreate(IGGSDKConstant.IGGLoginType.IGG, responseJSON.get("iggid").toString(), (String)responseJSON.get("access_key"), true, expireTime);

                            // A successful login always reports business code "0" with an empty
                            // description.
                            listener.onLoginFinished(IGGAccountSession.currentSession, "0", "");
                            // 记录本次登陆的时间
                            IGGAppProfile.sharedInstance().updateLastLoginTime();

                        } else {
                            listener.onLoginFinished(IGGAccountSession.invalidateCurrentSession(), "B001", "The value of field login is not equal to integer 1, expected 0");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onLoginFinished(IGGAccountSession.invalidateCurrentSession(), "B001", e.getMessage());
                    }

                } else {
                    // businessCode has no initial value, but every branch below assigns it before
                    // the listener call; codeDescription starts empty, so mapped business errors
                    // are reported with an empty description.
                    String businessCode,
                            codeDescription = "";

                    if (error.getType() == IGGError.Type.BUSINESS) {

                        // For business errors the service puts the server's JSON in userData, and
                        // its "errCode" selects the code: 100005 or 100006 become "B101", and any
                        // other number is passed on as its decimal text, so 100007 would be
                        // reported as "100007".
                        JSONObject userData = (JSONObject) error.userData;
                        try {
                            int errorNumber = userData.getInt("errCode");
                            switch (errorNumber) {
                                case 100005:
                                case 100006:
                                    businessCode = "B101";
                                    break;

                                default :
                                    businessCode = String.valueOf(errorNumber);
                                    break;
                            }

                        } catch (JSONException e) {
                            businessCode = "B000";
                            codeDescription = "The errCode field is missing within the JSON object";
                            e.printStackTrace();
                            Log.e(TAG, codeDescription);
                        }

                    } else {
                        // Non-business errors are always "B000"; the description comes from the
                        // underlying exception when one exists, otherwise from the error's
                        // additional description.
                        businessCode = "B000";
                        if (error.getOriginal() == null) {
                            codeDescription = error.addtionalDescription;

                        } else {
                            codeDescription = error.getOriginal().getMessage();
                        }
                    }

                    listener.onLoginFinished(IGGAccountSession.invalidateCurrentSession(), businessCode, codeDescription);
                }
            }
        });
    }

    /**
     * 注册
     * @param username
     * @param password
     * @param email
     * @param listener  注册结果监听器
     */
    public void registerIGGAccount(final String username, final String password, final String email, final IGGRegisterListener listener) {
        // Delegates with isAutoLogin set to false, so registering this way never changes the
        // current session.
        this.registerIGGAccount(username, password, email, false, listener);
    }

    /**
     * 注册
     * @param username
     * @param password
     * @param email
     * @param isAutoLogin   是否注册完成后，自动以该账号作为当前账号
     * @param listener  注册结果监听器
     */
    public void registerIGGAccount(final String username, final String password, final String email, final boolean isAutoLogin, final IGGRegisterListener listener) {
        final String API = IGGURLHelper.getCGIURL("/public/igg_register");

        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("m_game_id", IGGSDK.sharedInstance().getGameId());
        parameters.put("m_name", username);
        parameters.put("m_pass", password);
        // The confirmation field is filled with the same password, so the server-side match
        // between the two always holds for requests made here.
        parameters.put("m_pass2", password);
        parameters.put("email", email);
        parameters.put("m_keeptime", String.valueOf(ACCESS_KEY_EXPIRED_IN));

        // Computed even when isAutoLogin is false, but only used when a session is created on
        // success.
        final String expireTime = getExpireTime();

        IGGService service = new IGGService();
        service.CGIRequestForFlatStruct(API, parameters, new IGGService.CGIRequestListener() {
            @Override
            public void onCGIRequestFinished(IGGError error, JSONObject responseJSON, String responseRaw) {
                if (error.isNone()) {
                    try {
                        if (responseJSON.getInt("login") == 1) {
                            // Only with isAutoLogin does registration replace the current session;
                            // unlike login, it records no last login time either way.
                            if (isAutoLogin) {
                                IGGAccountSession.currentSession = IGGAccountSession.quickCreate(IGGSDKConstant.IGGLoginType.IGG, responseJSON.get("iggid").toString(), (String)responseJSON.get("access_key"), true, expireTime);
                            }

                            listener.onRegisterFinished(responseJSON.get("iggid").toString(), "0", "");

                        } else {
                            // Failures report "0" as the id, which is how IGGRegisterListener
                            // callers tell failure apart from a real id; no failure path here
                            // invalidates the current session.
                            listener.onRegisterFinished("0", "B001", "The value of field login is not equal to integer 1, expected 0");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onRegisterFinished("0", "B001", e.getMessage());
                    }

                } else {
                    String businessCode,
                            codeDescription = "";

                    if (error.getType() == IGGError.Type.BUSINESS) {
                        JSONObject userData = (JSONObject) error.userData;
                        try {
                            int errorNumber = userData.getInt("errCode");
                            // Server numbers are grouped into four codes: 100002 and 100003 give
                            // "B101", 100005 gives "B102", 100008 and 100009 give "B103", and
                            // 100011 to 100013 give "B104"; for example, 100012 is reported as
                            // "B104", and any other number passes through as its decimal text.
                            switch (errorNumber) {
                                case 100002:
                                case 100003:
                                    businessCode = "B101";
                                    break;

                                case 100005:
                                    businessCode = "B102";
                                    break;

                                case 100008:
                                case 100009:
                                    businessCode = "B103";
                                    break;

                                case 100011:
                                case 100012:
                                case 100013:
                                    businessCode = "B104";
                                    break;

                                default :
                                    businessCode = String.valueOf(errorNumber);
                                    break;
                            }

                        } catch (JSONException e) {
                            businessCode = "B000";
                            // The exception message is appended here, unlike the login route,
                            // which reports a fixed text when errCode is missing.
                            codeDescription = "The errCode field is missing within the JSON object or some unexcepted error occured during the reading process. Details: " + e.getMessage();
                            e.printStackTrace();
                            Log.e(TAG, codeDescription);
                        }

                    } else {
                        businessCode = "B000";
                        if (error.getOriginal() == null) {
                            codeDescription = error.addtionalDescription;

                        } else {
                            codeDescription = error.getOriginal().getMessage();
                        }
                    }

                    listener.onRegisterFinished("0", businessCode, codeDescription);
                }
            }
        });

    }
    // 获取过期时间
    private String getExpireTime() {
        // Locale.US keeps the digits in ASCII whatever the device locale is, while the time zone
        // is the device default because none is set on the formatter.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // The 1000L makes the product a long: with the default 432000 seconds the int product
        // would still fit, but a keep time above about 24 days would overflow an int
        // multiplication.
        long timeInMillis = new Date().getTime() + ACCESS_KEY_EXPIRED_IN * 1000L;
        // The long is boxed to a Long, and DateFormat.format(Object) accepts any Number as
        // milliseconds since the epoch, so no Date object needs to be built.
        return df.format(timeInMillis);
    }

    /**
     * 注册结果监听接口。通过该接口获取注册CGI调用成功或失败的结果
     * <p>
     * IGGid 如果不为 0，表示注册成功，可以通过 iggid 调用{@link #loginWithIGGAccount(String, String, IGGLoginListener) loginWithIGGAccount} 进行账号登陆
     */
    public static interface IGGRegisterListener {

        /**
         * 回调接口当注册完成后，相关信息通过参数返回。如果 “IGGId” 不为 0，表示注册成功；反之则是注册失败。<br>
         * businessCode 表示业务响应错误码。
         * <p>
         * businessCode为 "0"，表示成功。
         * <p>
         * businessCode为 "Bxxx"，表则是请求错误。可以根据错误码做跳转处理。
         *
         * @param iggid 完成账号注册注册后，所得到的 IGG ID 号，后续可以通过该 ID 号进行账号的登陆。
         *            如果注册失败则该值为 0
         * @param businessCode 业务响应错误代码
         * @param errorDescription 业务响应错误信息
         */
        public void onRegisterFinished(
                String iggid,
                String businessCode,
                String errorDescription);
    }

    /**
     * 账号登陆结果监听接口
     */
    public static interface IGGLoginListener {
        /**
         * 回调接口当通过 IGG 账号完成登陆操作后，相关信息通过参数返回。<br>
         * businessCode 表示业务响应错误码。
         * <p>
         * businessCode为 "0"，表示成功。
         * <p>
         * businessCode为 "Bxxx"，表则是请求错误。可以根据错误码做跳转处理。
         *
         * @param session 获取到的账号作为本地账号，方便后续验证
         * @param businessCode 业务响应错误代码
         * @param errorDescription 业务响应错误信息
         */
        public void onLoginFinished(IGGAccountSession session, String businessCode, String errorDescription);
    }

}
