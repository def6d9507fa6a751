/*
 * Sends one HTTP request per call and returns the trimmed response text, or null. Each call builds
 * a fresh client with its own thread-safe connection manager, executes once with retries off, and
 * shuts the manager down in finally, so no connection outlives the call. A result is only returned
 * for an accepted status: 200 for GET, 200 or 201 for POST. Any other status and any exception,
 * including a timeout, both give null, so callers cannot tell them apart.
 */
package com.welderia.supertvcommunicator;

import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;

/**
 * Helpers for sending plain HTTP GET and POST requests.
 */
class HttpUtilities {
  private static final String TAG             = "HttpUtilities";
  /**
   * 20 seconds in milliseconds. It is used when a caller gives no timeout.
   */
  private static final int    DEFAULT_TIMEOUT = 20 * 1000;

  static DefaultHttpClient createHttpClient() {
    return createHttpClient(DEFAULT_TIMEOUT);
  }

  static DefaultHttpClient createHttpClient(int timeout) {
    HttpParams params = new BasicHttpParams();

    // The same value bounds both connecting and each wait for data, so a slow reply can take
    // longer in total than one timeout.
    HttpConnectionParams.setConnectionTimeout(params, timeout);
    HttpConnectionParams.setSoTimeout(params, timeout);

    HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
    // This charset is only the default for entities without their own. Both request methods decode
    // replies explicitly as UTF-8.
    HttpProtocolParams.setContentCharset(params, "ISO-8859-1");

    SchemeRegistry schReg = new SchemeRegistry();
    schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
    schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
    // A new manager is made for each client, so nothing is pooled between calls.
    ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);

    DefaultHttpClient defaultHttpClient = new DefaultHttpClient(conMgr, params);
    // Zero retries and no resending of a request already sent, so a failure surfaces at once as a
    // null result.
    defaultHttpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
    return defaultHttpClient;
  }

  static String sendHTTPGet(String url) {
    return sendHTTPGet(url, DEFAULT_TIMEOUT);
  }

  static String sendHTTPGet(String url, int timeout) {
    Log.d(TAG, "Invoking HTTP GET to url: " + url);
    String response = null;
    DefaultHttpClient defaultHttpClient = createHttpClient(timeout);
    HttpGet httpGet = new HttpGet(url);
    try {
      HttpResponse httpResponse = defaultHttpClient.execute(httpGet);
      if (httpResponse != null) {
        int responseCode = httpResponse.getStatusLine().getStatusCode();
        Log.d(TAG, "Response code = " + responseCode);
        // Only 200 counts here. A 204 or a redirect still yields null.
        if (responseCode == 200) {
          response = EntityUtils.toString(httpResponse.getEntity(), "UTF-8").trim();
          Log.d(TAG, "HTTP GET Response\n" + response);
        }
      }
    } catch (Exception e) {
      // The exception is only printed, and the method falls through to return null.
      e.printStackTrace();
    } finally {
      // Shutting down frees the sockets. The client cannot be used afterwards, which is why each
      // call makes its own.
      defaultHttpClient.getConnectionManager().shutdown();
    }
    return response;
  }

  @SuppressWarnings("unused")
  static String sendHTTPPost(String url, String postBody) {
    return sendHTTPPost(url, postBody, DEFAULT_TIMEOUT);
  }

  static String sendHTTPPost(String url, String postBody, int timeout) {

    Log.d(TAG, "Invoking HTTP POST to url: " + url);
    Log.d(TAG, "HTTP POST body: " + postBody);
    String response = null;

    HttpPost httpPost = new HttpPost(url);
    HttpClient defaultHttpClient = createHttpClient(timeout);
    ((AbstractHttpClient) defaultHttpClient).setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));

    BasicHttpContext localContext = new BasicHttpContext();
    try {
      // The body is encoded as UTF-8, as its Content-Type says, like the TV's own answers.
      httpPost.setEntity(new StringEntity(postBody, "UTF-8"));
      HttpResponse httpResponse = defaultHttpClient.execute(httpPost, localContext);
      if (httpResponse != null) {
        int responseCode = httpResponse.getStatusLine().getStatusCode();
        Log.d(TAG, "Response code = " + responseCode);
        // POST also accepts 201 Created, unlike GET.
        if (responseCode == 200 || responseCode == 201) {
          response = EntityUtils.toString(httpResponse.getEntity(), "UTF-8").trim();
          Log.d(TAG, "HTTP POST Response\n" + response);
        }
      }

    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      defaultHttpClient.getConnectionManager().shutdown();
    }
    return response;
  }

}
