/*
 * Provides the push interface on top of Google Cloud Messaging as a lazily created singleton.
 * initialize looks for a registration id cached in local storage for the current app version code.
 * When none is valid, it registers with GCM on a background thread and hands the new id, the IGG
 * id and the advertising id to handler, which calls registerDevice on the server and stores the id
 * only on success. Each outcome is broadcast with NOTIFICATION_ACTION to receivers added through
 * registerReceiver, and onDestroy unregisters them. isInitialized is shared by the caller's
 * thread, the registration and unregistration threads and the server callback; it is reset on each
 * failure so that a later initialize tries again.
 */
package com.syvitia.sdk.push;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.service.IGGMobileDeviceService;
import com.syvitia.util.DeviceUtil;
import com.syvitia.util.LocalStorage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IGGGCMPushNotification implements IIGGPushNotification{
	private static final String TAG					= "IGGPushNotification";
	/**
	 * Created by the first sharedInstance call and then kept for the life of the process.
	 */
	private static IGGGCMPushNotification			instance				= null;
	private final Context							context;
	private GoogleCloudMessaging					gcm;
	/**
	 * Set to true before registration starts. It is cleared after unregistering and on every
	 * registration failure, whether from GCM or from the server.
	 */
	private boolean									isInitialized			= false;
	/**
	 * Only the constructor clears this flag. Callers read it through isSupported; initialize does
	 * not check it.
	 */
	private boolean									isSupported				= true;
	public final static String						PROPERTY_REG_ID			= "registration_id";
	private final static String 					PROPERTY_APP_VERSION 	= "appVersion";
	public static final int 						REGISTERREQUEST 		= 2;
	private AsyncTask<Void, Void, Void> 			registerTask;
	private LocalStorage 							storage;
	
	/**
	 * The action string and the extra key hold the same text. The extra's value is one of the
	 * IGGSDKConstant GCM_REGISTERED success or fail strings.
	 */
	private static final String 					NOTIFICATION_ACTION 	= "com.syvitia.sdk.push.NOTIFICATION_ACTION";
	public  static final String 					BROADCAST_EXTRA_KEY 	= "com.syvitia.sdk.push.NOTIFICATION_ACTION";
	/**
	 * Created on the first registerReceiver call and set back to null by onDestroy.
	 */
	private ArrayList<BroadcastReceiver> 			registeredMessageReceivers;
	
	/**
	 * The support checks run once, when the singleton is created. A failed check only clears
	 * isSupported, and construction still completes; checkManifest runs in every case.
	 */
	private IGGGCMPushNotification() {
		context = IGGSDK.sharedInstance().getContext();
		int gpsStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		if (gpsStatus != ConnectionResult.SUCCESS) {
			Log.i(TAG, "This device GCM is not supported. No valid Google Play Services APK found");
			isSupported = false;
		}
		try {
			GCMRegistrar.checkDevice(context);
		} catch (UnsupportedOperationException e) {
			Log.e(TAG, "GCM does not been supported by this device, package com.google.android.gsf not found");
			isSupported = false;
		}
		GCMRegistrar.checkManifest(context);
	}

	/**
	 * Creation is unsynchronized. The first call needs IGGSDK's context already set, and it must
	 * come from a thread with a Looper, because handler is built with the no-argument Handler
	 * constructor.
	 */
	public static IGGGCMPushNotification sharedInstance() {
		if (instance == null)
			instance = new IGGGCMPushNotification();

		return instance;
	}

	@Override
	public boolean isSupported() {
		return this.isSupported;
	}

	@Override
	public IIGGPushNotification initialize() {
		// Only the first call registers. Later calls just return this until uninitialize or a
		// failed registration resets the flag.
		if (isInitialized == false) {
			isInitialized = true;

			gcm = GoogleCloudMessaging.getInstance(context);
			String registrationId = getRegistrationId(context);

			// An empty result starts a new GCM registration. A valid stored id means the server is
			// not contacted again during this run.
			if (registrationId.equals("")) {
				gcmRegisterDevice();
			} else {
				Log.i(TAG, "registrationId Already exists. registrationId:" + registrationId);
			}
		}

		return this;
	}
	
	/**
	 * Returns "" when no account session exists, so a device registered before login is sent with
	 * an empty IGG id.
	 */
	private String readIGGId() {
		return (IGGAccountSession.currentSession == null) ? "" : IGGAccountSession.currentSession.getIGGId();
	}

	private void gcmRegisterDevice() {
		// gcm.register blocks on the network, so it runs on its own thread. An IOException ends
		// the attempt: nothing is stored, the failure is broadcast, and the next initialize
		// registers again.
		new Thread(new Runnable() {
			public void run() {
				try {
					if (gcm == null) {
						Log.i(TAG, "GoogleCloudMessaging Start Initialization");
						gcm = GoogleCloudMessaging.getInstance(context);
					}
					Log.i(TAG, "GoogleCloudMessaging Successful Initialization");
					
					Log.i(TAG, "GCM SENDER_ID =" + IGGSDK.sharedInstance().getGCMSenderId());
					// The sender id is read from IGGSDK at call time, so it must be configured
					// before initialize runs.
					String registrationId = gcm.register(IGGSDK.sharedInstance().getGCMSenderId());

					Log.i(TAG, "Device registered, registration ID=" + registrationId);
					
					String iggId = readIGGId();
					String adId = "";
					// adId stays "" when DeviceUtil returns no advertising info.
					AdvertisingIdClient.Info adInfo = DeviceUtil.getAdvertisingIdInfo(IGGSDK.sharedInstance().getContext());
					if (adInfo != null)
						adId = adInfo.getId();
					
					// The server call is handed to handler, so it runs on the thread whose Looper
					// handler was bound to.
					showMsg(registrationId, iggId, adId);
				} catch (IOException ex) {
					Log.e(TAG, "gcmRegisterDevice Error :" + ex.getMessage());
					isInitialized = false;
					sendBroadcast(IGGSDKConstant.GCM_REGISTERED_FAIL_INFO);
				}
			}
		}).start();
	}

	/**
	 * Gets the stored registration id for application on GCM service, if there
	 * is one for the current app version.
	 * 
	 * @return registration id, or empty string if none is stored or the
	 *         app version changed.
	 */
	private String getRegistrationId(Context context) {
		
		// Each call builds a fresh LocalStorage over "GCMInfo_file" and keeps it in the storage
		// field. The context argument is used only to read the version code. For example, an id
		// stored at version code 5 and read at version 6 gives "".
		storage = new LocalStorage(IGGSDK.sharedInstance().getContext(), "GCMInfo_file");
		
		String registrationId = storage.readString(PROPERTY_REG_ID);
		if (registrationId.equals("")) {
			Log.i(TAG, "Registration not found.");
			return "";
		}
		
		// If the app was updated, the stored registration id is treated as missing.
		int registeredVersion = storage.readInt(PROPERTY_APP_VERSION);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			Log.i(TAG, "App version changed.");
			return "";
		}
		return registrationId;
	}

	/**
	 * Writes the id and the current version code together, so getRegistrationId accepts the id
	 * only for this build. uninitialize calls it with "", after which getRegistrationId returns
	 * "".
	 */
	private void storeRegistrationId(String regId) {
		
		storage = new LocalStorage(IGGSDK.sharedInstance().getContext(), "GCMInfo_file");
		final int appVersion = getAppVersion(context);
		
		Log.i(TAG, "Saving registrationId: " + regId);
		storage.writeString( PROPERTY_REG_ID, regId);
		Log.i(TAG, "Saving registrationId on app version: " + appVersion);
		storage.writeInt( PROPERTY_APP_VERSION, appVersion);
		
	}

	@Override
	public void uninitialize() {
		if (isInitialized) {
			Log.i(TAG, "gcm start uninitialize");
			// The id is read on the calling thread, while clearing and unregister happen later on
			// a new thread. isInitialized turns false only there, so an initialize in between
			// still sees true. An IOException from unregister also turns it false, as the stored id
			// is already cleared.
			final String registrationId = getRegistrationId(context);
			Log.i("registrationId", "uninitialize get regid:" + registrationId);
			new Thread(new Runnable() {
				public void run() {
					try {
						// When no valid id is stored, nothing is cleared or unregistered with GCM;
						// only the flag is reset.
						if (!registrationId.equals("")) {
							storeRegistrationId("");
							// Gets GCM instance, if not initialized
							if (gcm == null) {
								gcm = GoogleCloudMessaging.getInstance(context);
							}
							gcm.unregister();
							Log.i(TAG, "gcm uninitialize success");
						}
						isInitialized = false;
						Log.i("isInitialized", "isInitialized value:" + isInitialized);
					} catch (IOException ex) {
						Log.e(TAG, "gcm uninitialize error: " + ex.getMessage());
						isInitialized = false;
					}
				}
			}).start();
		}
	}

	/**
	 * Static so that the intent service can call it without the singleton. "msg" is read only for
	 * logging, while "m_qid" is reported with a state chosen by isAppInForeground. The listener
	 * only logs, so a failed mark is not retried.
	 */
	public static void onMessage(Context context, Intent intent) {
		
		String message = intent.getExtras().getString("msg");
		String messageId = intent.getExtras().getString("m_qid");
		
		Log.i(TAG, "Received message: " + message);
		Log.i(TAG, "Received messageId: " + messageId);
		
		String messageState = "";
		
		if (isAppInForeground(context) == true) {
			Log.i(TAG, "Received message when app in foreground");
			messageState = IGGMobileDeviceService.MESSAGE_STATE_ONLINE_ARRIVAL;
		} else {
			Log.i(TAG, "Received message when app in background");
			messageState = IGGMobileDeviceService.MESSAGE_STATE_OFFLINE_ARRIVAL;
		}
		
		Log.i(TAG, "State of queue to be updated to: " + messageState);		
		IGGMobileDeviceService devService = new IGGMobileDeviceService();
		devService.markMessage(messageId, messageState, new IGGMobileDeviceService.messageMarkingListener() {
			 
			@Override
			public void onMessageMarkingFinished(IGGError iggError, boolean result) {
				if (result == true) {
					Log.i(TAG, "markMessage success");
				} else {
					Log.i(TAG, "markMessage failed");
				}
			}
		});
	}
	
	/**
	 * Always reports OFFLINE_READ for the given id, whatever the foreground state. As in
	 * onMessage, a failure is only logged.
	 */
	public void onMessageRead(String messageId) {
		String messageState = IGGMobileDeviceService.MESSAGE_STATE_OFFLINE_READ;
		IGGMobileDeviceService devService = new IGGMobileDeviceService();
		devService.markMessage(messageId, messageState, new IGGMobileDeviceService.messageMarkingListener() {
			 
			@Override
			public void onMessageMarkingFinished(IGGError iggError, boolean result) {
				if (result == true) {
					Log.i(TAG, "onMessageRead success");
				} else {
					Log.i(TAG, "onMessageRead failed");
				}
			}
		});
	}
	
	/**
	 * Unregisters every tracked receiver and drops the list, so receivers must be added again
	 * afterwards. isInitialized is left unchanged, so a later initialize does not register again
	 * unless uninitialize or a failure has reset it first.
	 */
	@Override
	public void onDestroy() {
		if (registerTask != null) {
			registerTask.cancel(true);
		}
		if (registeredMessageReceivers != null) {
			Log.e(TAG, "Destroy unregister Receiver service");
			for (BroadcastReceiver messageReceiver : registeredMessageReceivers) {
				if (messageReceiver != null) {
					context.unregisterReceiver(messageReceiver);
				}
			}
		}
		registeredMessageReceivers = null;
		if (gcm != null) {
			gcm.close();
		}
	}

	/**
	 * @return Application's version code from the
	 * a {@link PackageManager}.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Counts as foreground only when the top activity of the most recent task belongs to this
	 * package. An empty task list, or another app on top, gives false, which onMessage maps to
	 * OFFLINE_ARRIVAL.
	 */
	public static boolean isAppInForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		List< ActivityManager.RunningTaskInfo > tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) 
		{

			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(context.getPackageName())) 
			{   return false;  }
			else 
			{   return true; }
		}    
		return false;
	}

	/**
	 * Packs the three ids into a HashMap under the keys "registrationId", "iggId" and "adId" with
	 * what set to REGISTERREQUEST. handler reads back the same keys, so both sides must change
	 * together.
	 */
	public void showMsg(String registrationId, String iggId, String adId) {
		Message msg = new Message();
		 msg.what = REGISTERREQUEST;
		 HashMap<String, Object> msgBody = new HashMap<String, Object>();
		 msgBody.put("registrationId", registrationId);
		 msgBody.put("iggId", iggId);
		 msgBody.put("adId", adId);
		 msg.obj = msgBody;
		 handler.sendMessage(msg);
	}
	
	private Handler handler = new Handler() {
		 
		 public void handleMessage(Message msg) {
			 super.handleMessage(msg);
			 // Any other what value is ignored.
			 switch (msg.what) {
			 case IGGGCMPushNotification.REGISTERREQUEST:
					@SuppressWarnings("unchecked")
					HashMap<String, Object> msgBody = (HashMap<String, Object>)msg.obj;
					final String registrationId = (String) msgBody.get("registrationId");
					String iggId = (String) msgBody.get("iggId");
					String adId = (String) msgBody.get("adId");
					Log.i(TAG, "registrationId :"+ registrationId);
					IGGMobileDeviceService devService = new IGGMobileDeviceService();
					devService.registerDevice(registrationId, iggId, adId, new IGGMobileDeviceService.DeviceRegistrationListener() {
						 
						@Override
						public void onDeviceRegistrationFinished(IGGError iggError) {
							// Success stores the id and version code, so later initialize calls
							// find it, and broadcasts success. Failure leaves storage untouched
							// and clears isInitialized, so the next initialize registers with GCM
							// again.
							if (iggError.isNone()) {
								storeRegistrationId(registrationId);
								sendBroadcast(IGGSDKConstant.GCM_REGISTERED_SUCCESS_INFO);
							} else {
								isInitialized = false;
								sendBroadcast(IGGSDKConstant.GCM_REGISTERED_FAIL_INFO);
							}
						}
					});
					
				 break;
			 default:
				 break;
			 }
		 }
	 };
	 
	 /**
	  * Each receiver is tracked once so onDestroy can unregister it.
	  */
	 public void registerReceiver(BroadcastReceiver messageReceiver) {
		 Log.i(TAG, "register BroadcastReceiver");
		 // The filter matches only NOTIFICATION_ACTION, which is the action sendBroadcast uses.
		 context.registerReceiver(messageReceiver, new IntentFilter(NOTIFICATION_ACTION));
		 if (registeredMessageReceivers == null) {
			 Log.i(TAG, "init registeredMessageReceivers");
			 registeredMessageReceivers = new ArrayList<BroadcastReceiver>();
		 }
		 if (!registeredMessageReceivers.contains(messageReceiver)) {
			 registeredMessageReceivers.add(messageReceiver);
		 }
	 }
	     
	 /**
	  * Sends a context-wide broadcast with message under BROADCAST_EXTRA_KEY. It is called from
	  * the registration thread on an IOException or from the server callback with the result.
	  */
	 private void sendBroadcast(final String message){
		 Log.i(TAG, "sendBroadcast:" + message);
		 Intent intent= new Intent(NOTIFICATION_ACTION);
		 intent.putExtra(BROADCAST_EXTRA_KEY, message);
		 context.sendBroadcast(intent);
	 }
}
