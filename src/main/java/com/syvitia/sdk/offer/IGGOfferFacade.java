/*
 * Talks to an app-offers web API for cross-promotion showcases and install rewards, sending player
 * and device identifiers with each call. The constructor picks the shared compat proxy and reads
 * the Android ID on the calling thread. It then fetches the advertising ID on a background thread
 * and reports readiness through InitializationListener. Requests should wait for that callback,
 * since adId stays null until the worker sets it. Each request method builds a URL or parameter
 * map, sends it through IGGService, parses the JSON reply and calls its listener with a status
 * string: "0" on success, "B001" for a transport error, "B000" when the JSON cannot be read or
 * lacks a field, otherwise a code derived from the server's error field.
 */
package com.syvitia.sdk.offer;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.offer.compat.IGGOfferCompatDefaultProxy;
import com.syvitia.sdk.offer.compat.IGGOfferCompatProxyInterface;
import com.syvitia.sdk.service.IGGService;
import com.syvitia.util.DeviceUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class IGGOfferFacade {
    private static final String TAG = "IGGOfferManager";
    /**
     * Static, so every facade shares it. Assign a custom proxy before the first constructor call
     * to supply game ID, IGG ID and Context from elsewhere; the constructor only installs the
     * default proxy while this is still null.
     */
    public static IGGOfferCompatProxyInterface compatProxy;

    // Static Constants
    private static final String API_BASE_URL = "https://app-offers.example/app-install/api.php";

    /**
     * Both are filled by initializeAndroidIdAndAdId: androidId synchronously and adId on a worker
     * thread. Each becomes an empty string if its lookup fails.
     */
    String androidId;
    String adId;

    /**
     * Taken from the proxy and used for device lookups and the package name; the listener receives
     * the initialization callback.
     */
    Context ctx;
    InitializationListener listener;

    /**
     * Builds the client-api GET URL from the game and player IDs, the device identifiers, the
     * action and a fixed platform value, URL-encoded as UTF-8 in insertion order. loadShowcase,
     * onDismiss and onDismissForever use it, while claimOffer sends to the base endpoint with a
     * map instead.
     */
    private String generateClientAPIforAction(String action) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("gid", compatProxy.getGameId()));
        params.add(new BasicNameValuePair("uid", compatProxy.getIGGId()));
        params.add(new BasicNameValuePair("adid", adId));
        params.add(new BasicNameValuePair("aid", androidId));
        params.add(new BasicNameValuePair("mac", DeviceUtil.getLocalMacAddress(ctx)));
        params.add(new BasicNameValuePair("imei", DeviceUtil.getIMEI(ctx)));
        params.add(new BasicNameValuePair("action", action));
        params.add(new BasicNameValuePair("platform", "android"));

        // client-api.php url
        String apiURL = String.format("%s?%s", API_BASE_URL.replace("api", "client-api"), URLEncodedUtils.format(params, "UTF-8"));

        return apiURL;
    }

    /**
     * The order matters: the proxy must exist before ctx is read, and ctx must be set before the
     * ID lookup uses it. The constructor returns before adId is known, and onInitializeFinished
     * later fires on the worker thread.
     */
    public IGGOfferFacade(IGGOfferFacade.InitializationListener listener) {
        this.listener = listener;
        if (compatProxy == null) {
            compatProxy = new IGGOfferCompatDefaultProxy();
        }
        this.ctx = compatProxy.getContext();
        initializeAndroidIdAndAdId();
    }

    /**
     * Gets the currently available app share Offer Showcase (if any).
     *
     * @param listener The callback after showcase has been loaded
     */
    public void loadShowcase(final ShowcaseListener listener) {
        // Fetches the current showcase. listener is called on every path, so it must be non-null.
        String apiURL = generateClientAPIforAction("fetch-offer");
        new IGGService().getRequest(apiURL, null, new IGGService.GeneralRequestListener() {

            @Override
            public void onGeneralRequestFinished(IGGError error, Integer httpStatusCode,
                                                 String responseString) {
                // A transport failure reports "B001" with the underlying exception's message. The
                // showcase argument is null on every failure path.
                if (error.isOccurred()) {
                    listener.onShowcaseLoaded(null, "B001", error.getOriginal().getMessage());
                } else {
                    try {
                        JSONObject json = new JSONObject(responseString);
                        // getInt throws JSONException if "error" is absent, which ends in the
                        // "B000" branch.
                        int errorCode = json.getInt("error");
                        if (errorCode != 0) {
                            String errorString;
                            // Server codes 30001 to 30005 map to "B101" to "B105", and any other
                            // nonzero code is passed on as its decimal text. For example, 30003
                            // yields "B103" and 40000 yields "40000".
                            switch (errorCode) {
                                case 30001:
                                    errorString = "B101";
                                    break;

                                case 30002:
                                    errorString = "B102";
                                    break;

                                case 30003:
                                    errorString = "B103";
                                    break;

                                case 30004:
                                    errorString = "B104";
                                    break;

                                case 30005:
                                    errorString = "B105";
                                    break;

                                default:
                                    errorString = String.valueOf(errorCode);
                                    break;
                            }

                            Log.w(TAG, responseString);
                            listener.onShowcaseLoaded(null, errorString, json.getString("msg"));
                        } else {
                            // Every field is required; a missing key aborts with "B000" rather
                            // than returning a partially filled showcase.
                            JSONObject result = json.getJSONObject("result");

                            IGGOfferReward reward = new IGGOfferReward();
                            reward.setPointsAwarded(result.getInt("points"));
                            reward.setRewardName(result.getString("point_name"));

                            IGGShowcase showcase = new IGGShowcase();
                            showcase.setId(result.getInt("id"));
                            showcase.setTitle(result.getString("title"));
                            showcase.setContent(result.getString("content"));
                            showcase.setBannerImageURL(result.getString("img"));
                            showcase.setReward(reward);
                            showcase.setTargetApp(result.getString("target_app_sign"));
                            showcase.setTargetURL(result.getString("click_url"));

                            listener.onShowcaseLoaded(showcase, "0", "");
                        }

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        listener.onShowcaseLoaded(null, "B000", e1.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Asks the server whether this install earns a reward, sending the package name as app_sign
     * along with the player and device identifiers. Unlike the client-api calls, it targets the
     * base URL with a parameter map and sends no gid or platform. listener must be non-null.
     */
    public void claimOffer(final OfferListener listener) {
        String apiURL = API_BASE_URL;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "first");
        params.put("app_sign", ctx.getPackageName());
        params.put("uid", compatProxy.getIGGId());
        params.put("adid", adId);
        params.put("aid", androidId);
        params.put("mac", DeviceUtil.getLocalMacAddress(ctx));
        params.put("imei", DeviceUtil.getIMEI(ctx));

        new IGGService().getRequest(apiURL, params, new IGGService.GeneralRequestListener() {

            @Override
            public void onGeneralRequestFinished(IGGError error, Integer httpStatusCode,
                                                 String responseString) {
                if (error.isOccurred()) {
                    listener.onClaimingFinished(null, "B001", error.getOriginal().getMessage());
                } else {
                    try {
                        JSONObject json = new JSONObject(responseString);
                        int errorCode = json.getInt("error");
                        if (errorCode != 0) {
                            String errorString;
                            switch (errorCode) {
                                // Only 20003 and 20005 are mapped, to "B101" and "B102". Other
                                // nonzero codes pass through as text, so 20004 gives "20004".
                                case 20003:
                                    errorString = "B101";
                                    break;

                                case 20005:
                                    errorString = "B102";
                                    break;

                                default:
                                    errorString = String.valueOf(errorCode);
                                    break;
                            }
                            listener.onClaimingFinished(null, errorString, json.getString("msg"));
                        } else {
                            // On success the offer carries the reward plus the source app's sign
                            // and game id; a missing key yields "B000" instead.
                            JSONObject result = json.getJSONObject("result");

                            IGGOfferReward reward = new IGGOfferReward();
                            reward.setPointsAwarded(result.getInt("points"));
                            reward.setRewardName(result.getString("point_name"));

                            IGGOffer offer = new IGGOffer();
                            offer.setReward(reward);
                            offer.setSourceApp(result.getString("source_app_sign"));
                            offer.setSourceAppId(result.getString("source_gid"));

                            listener.onClaimingFinished(offer, "0", "");
                        }

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        listener.onClaimingFinished(null, "B000", e1.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Sends action "ignore" for this showcase. The showcase id goes in the parameter map, while
     * identity and device data travel in the URL query. listener may be null, and every callback
     * is guarded.
     */
    public void onDismissForever(IGGShowcase showcase, final GeneralOperationListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", String.valueOf(showcase.getId()));

        String apiURL = generateClientAPIforAction("ignore");
        new IGGService().getRequest(apiURL, params, new IGGService.GeneralRequestListener() {

            @Override
            public void onGeneralRequestFinished(IGGError error, Integer httpStatusCode,
                                                 String responseString) {
                if (error.isOccurred()) {
                    if (listener != null) {
                        listener.onFinished(false, "B001", error.getOriginal().getMessage());
                    }
                } else {
                    try {
                        JSONObject json = new JSONObject(responseString);
                        int errorCode = json.getInt("error");
                        // Unlike the load and claim paths, every nonzero server code collapses to
                        // "B002", passed with the server's msg text.
                        if (errorCode != 0) {
                            if (listener != null) {
                                listener.onFinished(false, "B002", json.getString("msg"));
                            }
                        } else {
                            if (listener != null) {
                                listener.onFinished(true, "0", "");
                            }
                        }

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        if (listener != null) {
                            listener.onFinished(false, "B000", e1.getMessage());
                        }
                    }
                }
            }
        });
    }

    /**
     * Same flow and status codes as onDismissForever; only the action differs, "close" instead of
     * "ignore".
     */
    public void onDismiss(IGGShowcase showcase, final GeneralOperationListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", String.valueOf(showcase.getId()));

        String apiURL = generateClientAPIforAction("close");
        new IGGService().getRequest(apiURL, params, new IGGService.GeneralRequestListener() {
            @Override
            public void onGeneralRequestFinished(IGGError error, Integer httpStatusCode, String responseString) {
                if (error.isOccurred()) {
                    if (listener != null) {
                        listener.onFinished(false, "B001", error.getOriginal().getMessage());
                    }
                } else {
                    try {
                        JSONObject json = new JSONObject(responseString);
                        int errorCode = json.getInt("error");
                        if (errorCode != 0) {
                            if (listener != null) {
                                listener.onFinished(false, "B002", json.getString("msg"));
                            }
                        } else {
                            if (listener != null) {
                                listener.onFinished(true, "0", "");
                            }
                        }

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        if (listener != null) {
                            listener.onFinished(false, "B000", e1.getMessage());
                        }
                    }
                }
            }
        });
    }

    /**
     * The advertising ID call blocks, so it runs on a new thread that notifies the listener once
     * the lookup finishes or fails.
     */
    private void initializeAndroidIdAndAdId() {
        try {
            androidId = android.provider.Settings.Secure.getString(ctx.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG, "failed to get androidId");
            androidId = "";
        }

        final IGGOfferFacade facade = this;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The four caught failure types all set one flag, so the fallback and warning
                // below are handled in one place.
                boolean exceptionOccurred = false;
                Exception exception = null;
                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(IGGOfferFacade.this.ctx);
                    adId = info.getId();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    exceptionOccurred = true;
                    exception = e;
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                    exceptionOccurred = true;
                    exception = e;
                } catch (IOException e) {
                    e.printStackTrace();
                    exceptionOccurred = true;
                    exception = e;
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                    exceptionOccurred = true;
                    exception = e;
                }

                // On any of the caught failures adId is set to an empty string before the
                // callback, so the callback always comes after the lookup has been attempted.
                if (exceptionOccurred) {
                    exception.printStackTrace();
                    Log.w(TAG, "failed to get adId");
                    adId = "";
                }

                // This runs on the worker thread, not the main thread, so listener code that
                // touches views must post back to the main thread.
                IGGOfferFacade.this.listener.onInitializeFinished(facade);
            }
        }).start();
    }

    public interface InitializationListener {
        public void onInitializeFinished(IGGOfferFacade manager);
    }

    /**
     * status is "0" on success, otherwise a B-code or a raw server code, and showcase is null
     * whenever status is not "0".
     */
    public interface ShowcaseListener {
        public void onShowcaseLoaded(IGGShowcase showcase, String status, String message);
    }

    /**
     * Follows the same status scheme as ShowcaseListener; offer is non-null only when status is
     * "0".
     */
    public interface OfferListener {
        public void onClaimingFinished(IGGOffer offer, String status, String message);
    }

    /**
     * success is true only together with status "0"; failures carry "B000", "B001" or "B002" and a
     * message.
     */
    public interface GeneralOperationListener {
        public void onFinished(boolean success, String status, String message);
    }
}
