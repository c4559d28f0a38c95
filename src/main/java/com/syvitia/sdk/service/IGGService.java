/*
 * Provides the HTTP layer that the service classes build on. getRequest and postRequest each start
 * a new thread with a fresh DefaultHttpClient, set UTF-8 charset parameters and 30-second
 * timeouts, and run one request. Each reports the error, status code and body through a
 * GeneralRequestListener on that thread, and any exception yields a system error with status 0 and
 * a null body. The CGI methods wrap postRequest: they strip a trailing 32-character block from the
 * body and parse the rest as JSON. Except in CGIGeneralRequest, they also check status and errCode
 * before handing a result object to a CGIRequestListener.
 */
package com.syvitia.sdk.service;

import android.util.Log;

import com.syvitia.sdk.error.IGGError;
import com.syvitia.util.FileHelper;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class IGGService { 
	
	public interface GeneralRequestListener {
		
		void onGeneralRequestFinished(IGGError error,Integer statusCode, String responseString);
		
	}
	
	public interface CGIRequestListener {
		
		void onCGIRequestFinished(IGGError error, JSONObject responseResult,String responseString);
		
	}	
	
	private static String TAG = "IGGService";
	
	public void getRequest(final String URL, final HashMap<String, String> parameters,final GeneralRequestListener listener) {
		
		new Thread(new Runnable() {
			public void run() {
				HttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter("http.protocol.content-charset", "UTF-8");
				httpClient.getParams().setParameter(HTTP.CONTENT_ENCODING, "UTF-8");
				httpClient.getParams().setParameter(HTTP.CHARSET_PARAM,"UTF-8");
				httpClient.getParams().setParameter(HTTP.US_ASCII,"UTF-8");
		
				//设置连接及读取超时时间
				httpClient.getParams().setIntParameter("http.socket.timeout", 30  * 1000);
				httpClient.getParams().setIntParameter("http.connection.timeout", 30  * 1000);
				HttpResponse httpResponse = null;
				
				String actualURL = URL;
				try {

					if (parameters != null) {
						
						List<NameValuePair> queryParameters= new ArrayList<NameValuePair>();
						
						for (NameValuePair existingParameter : URLEncodedUtils.parse(new URI(URL), "UTF-8")) {
							
							queryParameters.add(existingParameter);
						}
					
						for (String key : parameters.keySet()) {
							
							queryParameters.add(new BasicNameValuePair(key,parameters.get(key)));
						}
						
						URI URIObject = new URI(URL);
						
						// The merged, re-encoded list replaces the old query, so existing pairs
						// appear once rather than twice.
						actualURL = URIUtils.createURI(URIObject.getScheme(), URIObject.getHost(), URIObject.getPort(), URIObject.getPath(),URLEncodedUtils.format(queryParameters, "UTF-8"),
								URIObject.getFragment()).toString();
					}
					
					HttpGet httpGet = new HttpGet(actualURL);
					Log.i(TAG, "Start requesting: "+String.valueOf(httpGet.getURI()));
					
			    	httpResponse = httpClient.execute(httpGet);
					
					HttpEntity httpEntity = httpResponse.getEntity();
					Integer statusCode = httpResponse.getStatusLine().getStatusCode();

					
					// The body is read whatever the status code is, so callers must check
					// statusCode themselves.
					String rawResponse = FileHelper.readStream(httpEntity.getContent());

					Log.i(TAG, "End requesting: "+String.valueOf(httpGet.getURI()));
					listener.onGeneralRequestFinished(IGGError.NoneError(), statusCode,rawResponse);
					
				} catch (Exception e) {
					Log.w(TAG, "Exception occured: "+e.getMessage());
					e.printStackTrace();
					// Status 0 and a null body mark a failure that produced no response, such as a
					// malformed URI, a timeout or an unreachable host.
					listener.onGeneralRequestFinished(IGGError.systemError(e),0, null);
				}
			}
		}).start();
	}
	
	/**
	 * Sends parameters as a UTF-8 form-encoded body; with null parameters the POST goes out with
	 * no body.
	 */
	public void postRequest(final String URL, final HashMap<String, String> parameters,final GeneralRequestListener listener) {
		
		new Thread(new Runnable() {
			public void run() {
				HttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter("http.protocol.content-charset", "UTF-8");
				httpClient.getParams().setParameter(HTTP.CONTENT_ENCODING, "UTF-8");
				httpClient.getParams().setParameter(HTTP.CHARSET_PARAM,"UTF-8");
				httpClient.getParams().setParameter(HTTP.US_ASCII,"UTF-8");
		
				//设置连接及读取超时时间
				httpClient.getParams().setIntParameter("http.socket.timeout", 30 * 1000);
				httpClient.getParams().setIntParameter("http.connection.timeout", 30 * 1000);
				HttpResponse httpResponse = null;
				Integer statusCode;
				String rawResponse;
				
				try {

					HttpPost httpPost = new HttpPost(URL);
					
					if (parameters !=null) {
						
						List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
						
						for (String key : parameters.keySet()) {
							
							postParameters.add(new BasicNameValuePair(key,parameters.get(key)));
						}
						
						UrlEncodedFormEntity entity = new UrlEncodedFormEntity(postParameters, HTTP.UTF_8);
						// UrlEncodedFormEntity holds its content in memory, so reading it for this
						// log leaves it intact for sending.
						Log.i(TAG, "post data:"+ EntityUtils.toString(entity));						
						httpPost.setEntity(entity);
					}
					
					Log.i(TAG, "Start requesting: "+httpPost.getRequestLine().getUri());
					
			    	httpResponse = httpClient.execute(httpPost);
					
					HttpEntity httpEntity = httpResponse.getEntity();
					statusCode = httpResponse.getStatusLine().getStatusCode();
					
					rawResponse = FileHelper.readStream(httpEntity.getContent());
					
				} catch (Exception e) {
					Log.w(TAG, "Exception occured: "+e.getMessage());
	
					listener.onGeneralRequestFinished(IGGError.systemError(e),0, null);
					return;
				}
				
				// Success is reported after the try block, so the listener is called once on
				// either path.
				listener.onGeneralRequestFinished(IGGError.NoneError(), statusCode,rawResponse);
			}
		}).start();
	}
	
	/**
	 * Expects the payload under result."0"; see the protected overload for the error order.
	 */
	public void CGIRequest(final String URL, final HashMap<String, String> parameters,final CGIRequestListener listener) {
		
		CGIRequest(URL, parameters, false, listener);
	}
	
	/**
	 * Hands back the whole result object instead of result."0".
	 */
	public void CGIRequestForFlatStruct(final String URL, final HashMap<String, String> parameters,final CGIRequestListener listener) {
		
		CGIRequest(URL, parameters, true, listener);
	}
	
	/**
	 * Checks run in this order: transport error, non-200 status, null body, body under 32
	 * characters, errCode other than "0", and a missing errCode or result key. A wrong errCode
	 * gives a business error carrying the parsed JSON; a missing errCode or result key gives a
	 * remote error. Each failure also passes the raw body along.
	 */
	protected void CGIRequest(final String URL, final HashMap<String, String> parameters, final boolean isFlatStruct, final CGIRequestListener listener) {
		
		this.postRequest(URL, parameters, new GeneralRequestListener() {
			
			@Override
			public void onGeneralRequestFinished(IGGError error, Integer statusCode,String responseString) {
				
				if (error.isOccurred()) {
					
					listener.onCGIRequestFinished(error, null, responseString);
					
				}else if (statusCode != HttpStatus.SC_OK) {

					String description = "The response status code is "+statusCode+"but not HttpStatus.SC_OK"; 
					Log.e(TAG, description);
					listener.onCGIRequestFinished(IGGError.remoteError(null, description), null, responseString);
					
				}else {

					if (responseString == null) {
						
						String description = "Can not read response content"; 
						Log.e(TAG, description);
						listener.onCGIRequestFinished(IGGError.remoteError(null, description), null, responseString);
						
					}else if (responseString.length() < 32) {
						
						String description = "The length of response content is invalid. Actual length is: "+responseString.length(); 
						Log.e(TAG, description);
						listener.onCGIRequestFinished(IGGError.remoteError(null, description), null, responseString);
					}else {
						
						// Drops the last 32 characters; a 40-character body leaves 8 for the
						// parser.
						String result = responseString.substring(0, responseString.length()-32);
						
						try {
							
							JSONObject JSON = new JSONObject(result);
							String errCode = JSON.getString("errCode");
							
							if (!errCode.equals("0")) {
								
								String description = "API error occured with code: "+errCode; 
								Log.e(TAG, description);
								
								listener.onCGIRequestFinished(IGGError.businessError(null, description, JSON), null, responseString);
								
							}else {
								
								if (isFlatStruct) {
									listener.onCGIRequestFinished(IGGError.NoneError(), JSON.getJSONObject("result"), responseString);
								}else {
									// For {"errCode":"0","result":{"0":{...}}} this yields the
									// inner object under "0". A missing "0" throws and is reported
									// as a remote error.
									listener.onCGIRequestFinished(IGGError.NoneError(), JSON.getJSONObject("result").getJSONObject("0"), responseString);
								}
							}
						} catch (JSONException e) {
					
							listener.onCGIRequestFinished(IGGError.remoteError(e), null, responseString);
						}
					}
				}
			}
		});
		
	}
	/**
	 * A looser variant that ignores the status code and errCode and returns the whole parsed
	 * object, so the caller must check errCode. A parse failure here is a system error, whereas
	 * CGIRequest reports it as a remote error.
	 */
	public void CGIGeneralRequest(final String URL,final HashMap<String, String> parameters,final CGIRequestListener listener){
		this.postRequest(URL, parameters, new GeneralRequestListener() {
			@Override
			public void onGeneralRequestFinished(IGGError error, Integer statusCode,
					String responseString) {
				if (error.isOccurred()) {
					listener.onCGIRequestFinished(error, null, responseString);
				}else if (responseString == null || responseString.length() < 32) {
					String description = "The length of response content is invalid.";
					Log.e(TAG, description);
					listener.onCGIRequestFinished(IGGError.remoteError(null, description), null, responseString);
				}else {
					// Drops the same trailing 32-character block as CGIRequest before parsing.
					String result = responseString.substring(0, responseString.length()-32); //移除后32位数据
					Log.e(TAG, "result:"+result);
					JSONObject JSON;
					try {
						JSON = new JSONObject(result);						
						listener.onCGIRequestFinished(IGGError.NoneError(), JSON, responseString);
					} catch (JSONException e1) {
						listener.onCGIRequestFinished(IGGError.systemError(e1), null, responseString);
					}
				}
			}
		});
	}
}
