/*
 * Each error is made by a static factory that fixes its Type: NONE for success, or SYSTEM, REMOTE
 * or BUSINESS. The constructor is private, so these factories are the only way to build one.
 * Callers test isNone or isOccurred instead of checking for null. Only REMOTE and BUSINESS errors
 * get a description, and only BUSINESS errors get userData, though both public fields can be
 * changed afterwards.
 */
package com.syvitia.sdk.error;

/**
 * Outcome of an SDK operation. For BUSINESS errors userData holds the reply's JSON.
 */
public class IGGError {

	public enum Type {
		NONE, SYSTEM, REMOTE, BUSINESS
	}

	private Type type;
	private Exception original;
	public Object userData;
	public String addtionalDescription;

	private IGGError(Type type, Exception original, String description, Object userData) {
		this.type = type;
		this.original = original;
		this.addtionalDescription = description;
		this.userData = userData;
	}

	/**
	 * The success value: no exception, description or user data.
	 */
	public static IGGError NoneError() {
		return new IGGError(Type.NONE, null, null, null);
	}

	public static IGGError systemError(Exception original) {
		return new IGGError(Type.SYSTEM, original, null, null);
	}

	public static IGGError remoteError(Exception original) {
		// Same as the two-argument form with a null description.
		return remoteError(original, null);
	}

	public static IGGError remoteError(Exception original, String description) {
		return new IGGError(Type.REMOTE, original, description, null);
	}

	public static IGGError businessError(Exception original) {
		// Same as the full form with no description and no user data.
		return businessError(original, null, null);
	}

	public static IGGError businessError(Exception original, String description, Object userData) {
		return new IGGError(Type.BUSINESS, original, description, userData);
	}

	public boolean isNone() {
		return type == Type.NONE;
	}

	public boolean isOccurred() {
		return type != Type.NONE;
	}

	public Type getType() {
		return type;
	}

	public Exception getOriginal() {
		return original;
	}
}
