// Stand-in for the in-app billing sample's IabResult.
package com.google.payment;

public class IabResult {
	private final int response;
	private final String message;

	/**
	 * The message is kept exactly as given, unlike the billing sample, which adds the response's
	 * description to it or uses that description when the message is empty.
	 */
	public IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess() {
		return response == IabHelper.RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + message + " (response " + response + ")";
	}
}
