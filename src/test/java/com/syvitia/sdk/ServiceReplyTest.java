/*
 * Runs a loopback HTTP server with fixed replies chosen by path, then checks how IGGService turns
 * each reply into a result or a typed error. Replies that should parse carry the SIGN suffix after
 * the JSON body. "/short" lacks the suffix, and "/missing" answers 404. cgi sends either request
 * variant and blocks until the listener delivers the error and the result.
 */
package com.syvitia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.syvitia.TestSupport;
import com.syvitia.TestSupport.Result;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.service.IGGService;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceReplyTest {

	/**
	 * Appended after the JSON body of each reply that is expected to parse.
	 */
	private static final String SIGN = "0123456789abcdef0123456789abcdef";
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		// Port 0 lets the system pick a free port, which cgi reads back from the server address.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				// "/ok" has a result nested under "0". "/business" has a non-zero errCode and a
				// msg. "/short" has no suffix. Any other path gets an empty result with the
				// suffix.
				String reply = path.equals("/ok") ? "{\"errCode\":\"0\",\"result\":{\"0\":{\"a\":\"1\"}}}" + SIGN
						: path.equals("/business") ? "{\"errCode\":\"100005\",\"msg\":\"m\"}" + SIGN
						: path.equals("/short") ? "{\"errCode\":\"0\"}" : "{\"errCode\":\"0\",\"result\":{}}" + SIGN;
				byte[] bytes = reply.getBytes("UTF-8");
				// Only "/missing" gets status 404, and its body is still written.
				exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, bytes.length);
				exchange.getResponseBody().write(bytes);
				exchange.close();
			}
		});
		server.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void repliesBecomeResultsOrTypedErrors() throws Exception {
		// A plain request unwraps the object under "0", so "a" is read directly; the flat variant
		// keeps the "0" key.
		Object[] r = cgi("/ok", false);
		assertEquals(IGGError.Type.NONE, ((IGGError) r[0]).getType());
		assertEquals("1", ((JSONObject) r[1]).getString("a"));
		r = cgi("/ok", true);
		assertEquals("1", ((JSONObject) r[1]).getJSONObject("0").getString("a"));

		// A business error carries the whole reply as userData, with errCode readable as the int
		// 100005, and the result is null.
		r = cgi("/business", false);
		IGGError error = (IGGError) r[0];
		assertEquals(IGGError.Type.BUSINESS, error.getType());
		assertEquals(100005, ((JSONObject) error.userData).getInt("errCode"));
		assertEquals("m", ((JSONObject) error.userData).getString("msg"));
		assertNull(r[1]);

		// A reply without the suffix and an HTTP 404 both map to REMOTE.
		assertEquals(IGGError.Type.REMOTE, ((IGGError) cgi("/short", false)[0]).getType());
		assertEquals(IGGError.Type.REMOTE, ((IGGError) cgi("/missing", false)[0]).getType());
	}

	/**
	 * Returns {error, result} from the listener; the raw string is dropped.
	 */
	private Object[] cgi(String path, boolean flat) {
		final Result<Object[]> r = new Result<Object[]>();
		IGGService.CGIRequestListener listener = new IGGService.CGIRequestListener() {
			public void onCGIRequestFinished(IGGError error, JSONObject result, String raw) {
				r.set(new Object[] { error, result });
			}
		};
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
		if (flat) {
			new IGGService().CGIRequestForFlatStruct(url, null, listener);
		} else {
			new IGGService().CGIRequest(url, null, listener);
		}
		return r.get();
	}
}
