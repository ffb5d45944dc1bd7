/*
 * Entry screen offering register and login. On creation it sets the language and shared list data,
 * then jumps straight to LoginActivity and finishes if the saved username and password are both
 * non-empty and the intent does not flag a failed login. Login finishes this screen, while
 * register leaves it on the back stack.
 */
package cn.selnorex.ledong.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import apps.utils.CommonUtil;
import apps.utils.ConfigHelper;
import apps.utils.PublicData;

import cn.peldadex.ledong.activity.R;

public class WelcomeActivity extends Activity {
	private static final String TAG = "WelcomeActivity";

	private Button btn_reg;
	private Button btn_login;
	private TextView tv_title;
	private String[] titles;
	private Intent mIntent ;

	protected void onCreate(Bundle savedInstanceState) {
	
			super.onCreate(savedInstanceState);
			  
			PublicData.setCurrentLang(WelcomeActivity.this);	
			
			PublicData.InitDragListData(getApplicationContext());
			setContentView(R.layout.welcome);
			CommonUtil.updateGobalcontext(getApplicationContext());

			initView();
	
	}

	private void initView() {
		btn_reg = (Button) findViewById(R.id.btn_reg);
		btn_login = (Button) findViewById(R.id.btn_login);	
		btn_reg.setOnClickListener(new ClickListener());
		btn_login.setOnClickListener(new ClickListener());

		// Smaller text for long (translated) button labels
		if( btn_reg.length()>11 )
		{
			// length() counts the label's characters, so a 12-character label gets 13 and an
			// 11-character one gets 22, both in scaled pixels.
			btn_reg.setTextSize(13f);
		}else
		{
			btn_reg.setTextSize(22f);
		}
		
		if( btn_login.length()>11 )
		{
			btn_login.setTextSize(13f);
		}else
		{
			btn_login.setTextSize(22f);
		}

		String login_username = (String)ConfigHelper.getSharePref(WelcomeActivity.this, "setting", "login_username_key", 1);
		String login_password = (String)ConfigHelper.getSharePref(WelcomeActivity.this, "setting", "login_password_key", 1);

		boolean mIsExit = false ;
		// A true mIsLoginFaild extra keeps this screen open even when credentials are saved.
		if(WelcomeActivity.this.getIntent().getExtras()!=null)
		{
			mIsExit = (Boolean)WelcomeActivity.this.getIntent().getExtras().get("mIsLoginFaild");
		}
	

		// Both stored values must be non-empty for the automatic hand-off to LoginActivity.
		if(!"".equals(login_username) && !"".equals(login_password) && !mIsExit)
		{
			Intent intent = new Intent();
			intent.setClass(WelcomeActivity.this, LoginActivity.class);
			startActivity(intent);
			WelcomeActivity.this.finish();
		}

	}

	public void btn_return_clicked(View view) {
		this.finish();

	}


	class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_login:				
				mIntent = new Intent(WelcomeActivity.this, LoginActivity.class);
				WelcomeActivity.this.startActivity(mIntent);
				WelcomeActivity.this.finish();				
				break;
			case R.id.btn_reg:
				// Not finished here, so Back from RegActivity returns to this screen.
				mIntent = new Intent(WelcomeActivity.this, RegActivity.class);
				WelcomeActivity.this.startActivity(mIntent);
				break;
			default:
				break;
			}
		}
	}
}
