/*
 * Shows a bundled page in a JavaScript-enabled WebView whose client is given credentials. init
 * reads "loadingUrl", "username" and "password" from the extras, using empty strings when the
 * intent has none. It then configures the settings and passes the credentials and the function
 * name "init" to a WebViewClientImpl. Finally it exposes a JavaScriptInterface to page scripts as
 * "plugin" and loads the asset iframe.html.
 */
package cn.selnorex.ledong.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import cn.selnorex.ledong.service.WebViewClientImpl;
import cn.peldadex.ledong.activity.R;

public class ShowWebActivity2 extends Activity {
	private WebView webview;
	private int widthPixels;
	private int heightPixels;
	private final String TAG = "ShowWebActivity2";
	private String loadingUrl;
	private String username;
	private String password;
	private TextView title;
	public static String strDate = "";
	public static String strTime = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.i(TAG, "-->>showWebActivity");
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.showwebmain);
		// findView must run first, because init uses webview, which findView sets along with the
		// title.
		findView();
		init();
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		widthPixels = metrics.widthPixels;
		heightPixels = metrics.heightPixels;
		
		Log.i(TAG, ">>metrics.toString:"+metrics.toString());
		Log.i(TAG, ">>widthPixels:"+widthPixels);
		Log.i(TAG, ">>heightPixels:"+heightPixels);
		
		setListeners();
	}
	//绑定控件
	public void findView(){
		webview = (WebView)findViewById(R.id.webview);
		title = (TextView)findViewById(R.id.title);
		title.setText(R.string.app_name);
	}
	//给控件控制设置,页面初始化
	@SuppressLint("JavascriptInterface")
	public void init(){
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			loadingUrl = bundle.getString("loadingUrl");
			username = bundle.getString("username");
			password = bundle.getString("password");
		}
		else{
			loadingUrl ="";
			username = "";
			password = "";
		}
		WebSettings webSettings = webview.getSettings();
		// The WebView is told not to store passwords, but it still keeps form data.
		webSettings.setSavePassword(false); 
		webSettings.setSaveFormData(true); 
        //启用JS
		webSettings.setJavaScriptEnabled(true);
        webview.setHorizontalScrollBarEnabled(false);
        WebViewClientImpl wvci = new WebViewClientImpl();
        wvci.setFunName("init");
        wvci.setUsername(username);
		wvci.setPassword(password);
        // The client is attached before loadUrl, so it already handles the first page load with
        // the credentials it was given.
        webview.setWebViewClient(wvci);

		/* 此处为增加交互代码 */
		webview.addJavascriptInterface(new JavaScriptInterface(this), "plugin");

		/** 用打包好的资源文件 */
		webview.loadUrl("file:///android_asset/iframe.html");
		
	}
	//注册事件
	public void setListeners(){
		
	}
	//返回
	public void btn_return_clicked(View view){
		finish();
	}

	/**
	 * This instance is handed to addJavascriptInterface and keeps the activity as its context.
	 */
	public class JavaScriptInterface {
		private Context mContext;

		JavaScriptInterface(Context c) {
			mContext = c;
		}
	}
}
