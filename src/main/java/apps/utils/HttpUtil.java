/*
 * Sends one HTTP request per call over HttpURLConnection and keeps the reply's text in the public
 * field httpResponseResult, which each request first resets to "". The three public request
 * methods differ only in method, body and Content-Type, and all of them pass through request.
 * Because the reply is stored on the instance, read it right after the call and before another
 * request on the same object. isNetworkConnected can check connectivity only when the object was
 * built with a Context.
 */
package apps.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP to the cloud. Each request returns the HTTP status, or -4 when no connection could be made,
 * and leaves the reply's body in httpResponseResult.
 */
public class HttpUtil
{
	private static final String TAG = "HttpUtil";
	private static final int TIMEOUT = 15000;
	private Context mContext;
	public String httpResponseResult = "";

	public HttpUtil()
	{
	}

	public HttpUtil(Context context)
	{
		mContext = context;
	}

	public int httpPostWithJSON(String url, String json)
	{
		return request("POST", url, json, "application/json; charset=UTF-8");
	}

	public int httpGetReq(String url)
	{
		return request("GET", url, null, null);
	}

	/** A form request (name=value&...); the method is given as "POST", "post" or "GET". */
	public int httpReq(String method, String url, String form)
	{
		// toUpperCase lets "post" match here, because request compares the method with "GET"
		// exactly and setRequestMethod accepts only upper-case names.
		return request(method.toUpperCase(), url, form, "application/x-www-form-urlencoded; charset=UTF-8");
	}

	private int request(String method, String url, String body, String contentType)
	{
		httpResponseResult = "";
		HttpURLConnection conn = null;
		try
		{
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(method);
			// A body is written only for methods other than GET, so a GET given a body sends none.
			if (body != null && !"GET".equals(method))
			{
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int status = conn.getResponseCode();
			// getInputStream throws on a 4xx or 5xx status, so the error body is read from
			// getErrorStream instead, which may be null.
			InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			httpResponseResult = in == null ? "" : read(in);
			return status;
		}
		catch (IOException e)
		{
			// -4 lies outside the range of HTTP statuses, so callers can tell a failed connection,
			// timeout or write apart from a server's answer.
			Logger.e(TAG, "request failed: " + url + " " + e);
			return -4;
		}
		finally
		{
			if (conn != null)
			{
				conn.disconnect();
			}
		}
	}

	private static String read(InputStream in) throws IOException
	{
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) > 0)
		{
			buf.write(b, 0, n);
		}
		in.close();
		return buf.toString("UTF-8");
	}

	public boolean isNetworkConnected()
	{
		// Without a Context nothing can be checked, so it reports connected and the request is
		// attempted.
		if (mContext == null)
		{
			return true;
		}
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
