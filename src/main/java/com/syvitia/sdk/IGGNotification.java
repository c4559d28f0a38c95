/*
 * An immutable pair of a name, which IGGNotificationCenter uses to find observers, and the object
 * that sent it.
 */
package com.syvitia.sdk;

public class IGGNotification {

	private String name;
	private Object sender;

	public IGGNotification(String name, Object sender) {
		this.name = name;
		this.sender = sender;
	}

	public String getName() {
		return name;
	}

	public Object getSender() {
		return sender;
	}
}
