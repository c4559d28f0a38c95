/*
 * Keeps a small persistent app profile in a LocalStorage named "app_profile", reached through a
 * lazily created shared instance whose constructor reads IGGSDK's context. initialize records a
 * "created_at" timestamp on the first run and posts FIRST_START_UP. updateLastLoginTime writes
 * "last_logined_time" through setFieldWithEvents, which posts FIRST_LOGIN only when that key did
 * not exist before. Timestamps are stored as strings in the "yyyy-MM-dd HH:mm:ss" pattern with
 * Locale.US, and getLastLoginTime parses them back with the same pattern.
 */
package com.syvitia.sdk;

import android.util.Log;

import com.syvitia.util.LocalStorage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class IGGAppProfile {
	
	private static final String TAG = "IGGAppProfile";
	
	/**
	 * Created lazily by sharedInstance and reused for every later call.
	 */
	private static IGGAppProfile instance;
    private LocalStorage storage;
    /**
     * Set only by initializeCreatedAtField, so it stays false until initialize has run.
     */
    private boolean initializedJustNow;
    
    public static IGGAppProfile sharedInstance() {
    	if (instance == null) {
    		instance = new IGGAppProfile();
    	}
		return instance;
	}
    

    public IGGAppProfile() {
    	// The storage is bound to whatever context IGGSDK holds at construction, so
    	// IGGSDK.setContext must run before the first sharedInstance call.
    	storage = new LocalStorage(IGGSDK.sharedInstance().getContext(), "app_profile");
    }

    
    public void initialize() {
    	initializeCreatedAtField();
    	Log.i(TAG, "Finish initializing");
    }
    
    
    /**
     * 取得上一次登入時間，Date格式欄位 last_logined_time
     * @return 上次登入時間，如果無資料則返回null
     */
    public Date getLastLoginTime() {
    	Date date = null;
    	try {
			// Parsing uses the same pattern and locale as the writers; on a ParseException the
			// stack trace prints and null is returned.
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(storage.readString("last_logined_time"));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
    }
    
    /**
     * 更新使用者最後一次登入的時間點
     */
    public void updateLastLoginTime() {
    	Log.i(TAG, "The last login time is updated");
    	
    	String dateString =
    			new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    	
    	// Only onAdded acts: the first write of this key on the device posts FIRST_LOGIN, while
    	// later logins just overwrite the timestamp.
    	this.setFieldWithEvents("last_logined_time", dateString, new FieldListener() {
			
			@Override
			public void onUpdated(String oldValue, String newValue) {
				
			}
			
			@Override
			public void onAdded(String value) {
				IGGNotificationCenter.sharedInstance().postNotification(new IGGNotification(IGGSDK.Notification.FIRST_LOGIN, IGGAppProfile.this));
			}
		});
    }
    
    /**
     * 當 IGGSDK 裝置初次被初始化時, 第一次啟動遊戲為 true, 之後的遊戲啟動始為 false
     * @return 是否為裝置第一次初始化
     */
    public boolean isInitializedJustNow() {
    	return initializedJustNow;
    }
    
    private void initializeCreatedAtField() {
    	String key = "created_at";

    	// Whether the key exists decides first run; the stored date itself is not read in this
    	// method.
    	if (storage.keyExists(key)) {
    		initializedJustNow = false;
    	} else {
        	String dateString =
        			new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        	storage.writeString(key, dateString);
        	initializedJustNow = true;
        	IGGNotificationCenter.sharedInstance().postNotification(new IGGNotification(IGGSDK.Notification.FIRST_START_UP, this));
    	}
    }
    
    /**
     * Checking existence before writing lets the listener tell an overwrite, which receives the
     * previous value, from a first write; the listener runs after storage is updated.
     */
    public void setFieldWithEvents(String key, String value, FieldListener listener) {
        if (storage.keyExists(key)) {
            String oldValue = storage.readString(key);
            storage.writeString(key, value);
            listener.onUpdated(oldValue, value);

        } else {
        	storage.writeString(key, value);
            listener.onAdded(value);
        }
    }
    
    
    
    private interface FieldListener {
    	void onUpdated(String oldValue, String newValue);
    	void onAdded(String value);
    }
    
}
