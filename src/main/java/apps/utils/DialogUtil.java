/*
 * Builds the app's dialogs. commonDialog shows a one-button message at once, while comProDialog
 * and logining only build a spinner that the caller must show and dismiss.
 */
package apps.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import cn.peldadex.ledong.activity.R;

/** The app's message and progress dialogs. */
public class DialogUtil
{
	public static void commonDialog(Context context, String title, String msg)
	{
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	public static ProgressDialog comProDialog(Context context, String title, String msg)
	{
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(msg);
		// The dialog spins with no progress value, and being cancelable lets the Back key close
		// it.
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		return dialog;
	}

	public static ProgressDialog logining(Context context)
	{
		return comProDialog(context, context.getString(R.string.app_name), context.getString(R.string.logining));
	}
}
