// Stand-in for the Facebook SDK's Response.
package com.facebook;

public class Response {
	private final String error;

	Response(String error) {
		this.error = error;
	}

	@Override
	public String toString() {
		return error == null ? "Response: OK" : "Response: " + error;
	}
}
