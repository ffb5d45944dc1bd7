package cn.selnorex.ledong.service;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the pages in the app's WebView, and when a page has loaded calls its JavaScript function
 * funName with the account's user name and password.
 */
public class WebViewClientImpl extends WebViewClient
{
	private String funName = "";
	private String username = "";
	private String password = "";

	public void setFunName(String funName)
	{
		this.funName = funName;
	}

	public void setUsername(String username)
	{
		this.username = username;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		// Loading the link here and returning true keeps every link in this WebView instead of
		// handing it to another app.
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url)
	{
		super.onPageFinished(view, url);
		// With no function name set, pages load without any call.
		if (funName != null && !"".equals(funName))
		{
			view.loadUrl("javascript:" + funName + "('" + js(username) + "','" + js(password) + "')");
		}
	}

	private static String js(String s)
	{
		// Backslashes are doubled before quotes are escaped; the other order would double the
		// backslash just put before each quote. A name it's becomes it\'s inside the single-quoted
		// literal.
		return s == null ? "" : s.replace("\\", "\\\\").replace("'", "\\'");
	}
}
