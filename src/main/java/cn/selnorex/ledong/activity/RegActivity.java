/*
 * Validates the form on the UI thread, then posts the registration on a worker thread and reports
 * back through mHandler. The Message's what carries the outcome: 0 is success, 1 a message from
 * the server, and other codes an error text; the no-network path posts 4 with its own text. The
 * obj carries the text to show, and only what 0 leaves this screen, opening the login screen.
 */
package cn.selnorex.ledong.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import apps.utils.CommonUtil;
import apps.utils.CryptoTool;
import apps.utils.DialogUtil;
import apps.utils.HttpUtil;
import apps.utils.ProtocolUtils;
import apps.utils.PublicData;

import cn.selnorex.ledong.service.HttpResDataService;
import cn.peldadex.ledong.activity.R;

import org.json.JSONObject;

/**
 * Registration: an e-mail and a password typed twice, sent (the password as its MD5) to the cloud;
 * on success it closes and opens the login screen.
 */
public class RegActivity extends Activity {
	private EditText reg_email;
	private EditText reg_password;
	private EditText reg_password2;
	private ProgressDialog mProgressDialog = null;
	private HttpUtil httpUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PublicData.setCurrentLang(this);
		setContentView(R.layout.reg_view);
		httpUtil = new HttpUtil(this);
		((TextView) findViewById(R.id.title)).setText(getString(R.string.register));
		reg_email = (EditText) findViewById(R.id.reg_email);
		reg_password = (EditText) findViewById(R.id.reg_password);
		reg_password2 = (EditText) findViewById(R.id.reg_password2);
		((Button) findViewById(R.id.btn_reg)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is sent and no progress dialog opens while a field fails check, which
				// shows its own message.
				if (!check()) {
					return;
				}
				if (httpUtil.isNetworkConnected()) {
					mProgressDialog = DialogUtil.comProDialog(RegActivity.this, getString(R.string.app_name), getString(R.string.loading));
					mProgressDialog.show();
					new Thread(mRunnable).start();
				} else {
					// Code 4 is not 0, so the handler shows the no-network text in a dialog
					// instead of leaving the screen.
					mHandler.obtainMessage(4, getString(R.string.not_network)).sendToTarget();
				}
			}
		});
	}

	/**
	 * Checks in a fixed order and reports only the first failure: empty e-mail, bad e-mail format,
	 * empty password, then the two passwords differing. The e-mail is trimmed, but the passwords
	 * are compared as typed, so a trailing space counts.
	 */
	private boolean check() {
		String email = reg_email.getText().toString().trim();
		String msg = null;
		if ("".equals(email)) {
			msg = getString(R.string.reg_email_null);
		} else if (!CommonUtil.emailFormat(email)) {
			msg = getString(R.string.reg_email_wrong);
		} else if ("".equals(reg_password.getText().toString())) {
			msg = getString(R.string.reg_password_null);
		} else if (!reg_password.getText().toString().equals(reg_password2.getText().toString())) {
			msg = getString(R.string.reg_password_different);
		}
		if (msg != null) {
			DialogUtil.commonDialog(this, getString(R.string.app_name), msg);
		}
		return msg == null;
	}

	Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			String params = ProtocolUtils.getRegisterParams(reg_email.getText().toString().trim(),
					new CryptoTool().encryptMD5(reg_password.getText().toString()));
			int status = httpUtil.httpPostWithJSON(ProtocolUtils.requestUrl, params);
			String body = httpUtil.httpResponseResult;
			// commonParse turns the HTTP status and body into the outcome code that mHandler
			// switches on.
			int result = new HttpResDataService(RegActivity.this).commonParse(status, body, "");
			String msg;
			if (result == 0) {
				msg = getString(R.string.reg_success);
			} else if (result == 1) {
				msg = "";
				// Stays empty if the body is not JSON or has no resultMessage, so the dialog then
				// shows no text.
				try {
					msg = new JSONObject(body).getString("resultMessage");
				} catch (Exception e) {
				}
			} else {
				msg = getString(R.string.serverNotRespond);
			}
			mHandler.obtainMessage(result, msg).sendToTarget();
		}
	};

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed on every outcome, so the spinner does not stay up after the reply.
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			if (msg.what == 0) {
				Toast.makeText(RegActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				startActivity(new Intent(RegActivity.this, LoginActivity.class));
				finish();
			} else {
				DialogUtil.commonDialog(RegActivity.this, getString(R.string.app_name), (String) msg.obj);
			}
		}
	};

	public void btn_return_clicked(View v) {
		finish();
	}
}
