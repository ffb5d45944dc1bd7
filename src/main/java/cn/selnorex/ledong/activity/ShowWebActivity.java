/*
 * Displays a web page full screen in a WebView. The URL comes from the "loadingUrl" extra, or from
 * a fixed default when the intent has no extras, and the display size is read and logged after
 * loading starts.
 */
package cn.selnorex.ledong.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import cn.peldadex.ledong.activity.R;

public class ShowWebActivity extends Activity {
	private WebView webview;
	private int widthPixels;
	private int heightPixels;
	private final String TAG = "ShowWebActivity";
	private String loadingUrl;
	public static String strDate = "";
	public static String strTime = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.i(TAG, "-->>showWebActivity");
		
		// requestWindowFeature must be called before setContentView, or Android throws an
		// exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.showwebmain);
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
	}
	//给控件控制设置,页面初始化
	public void init(){
		// The default applies only when there are no extras at all; extras that lack the key leave
		// loadingUrl null.
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			loadingUrl = bundle.getString("loadingUrl");
		}
		else{
			loadingUrl = "http://www.vendor.example/";
		}
		webview.loadUrl(loadingUrl);
		
	}
	//注册事件
	public void setListeners(){
		
	}
	//返回
	public void btn_return_clicked(View view){
		finish();
	}

}
