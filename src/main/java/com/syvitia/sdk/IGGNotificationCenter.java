/*
 * A lazily created singleton that keeps observers per name in a map guarded by this object's lock.
 * Nothing removes an observer, and adding the same observer twice makes it be called twice per
 * post.
 */
package com.syvitia.sdk;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Delivers each posted notification, on the posting thread, to the observers of its name.
 */
public class IGGNotificationCenter {

	public interface Observer {
		void onNotification(IGGNotification notification);
	}

	private static IGGNotificationCenter instance;
	private HashMap<String, ArrayList<Observer>> observers = new HashMap<String, ArrayList<Observer>>();

	public static synchronized IGGNotificationCenter sharedInstance() {
		if (instance == null) {
			instance = new IGGNotificationCenter();
		}
		return instance;
	}

	public synchronized void addObserver(String name, Observer observer) {
		ArrayList<Observer> list = observers.get(name);
		if (list == null) {
			list = new ArrayList<Observer>();
			observers.put(name, list);
		}
		list.add(observer);
	}

	public void postNotification(IGGNotification notification) {
		ArrayList<Observer> list;
		synchronized (this) {
			list = observers.get(notification.getName());
			if (list == null) {
				return;
			}
			// The copy lets observers run outside the lock. An observer can then add observers
			// during delivery without a ConcurrentModificationException, and the new ones only
			// receive later posts.
			list = new ArrayList<Observer>(list);
		}
		for (Observer observer : list) {
			observer.onNotification(notification);
		}
	}
}
