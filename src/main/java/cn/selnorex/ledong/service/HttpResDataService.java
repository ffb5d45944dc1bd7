package cn.selnorex.ledong.service;

import android.content.Context;

import apps.utils.ConfigHelper;
import apps.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the cloud's replies: {"resultCode": "1", "resultMessage": ...} is success, any other code a
 * refusal with its message. commonParse returns 0 success, 1 refused (getResultCode), 2 a reply
 * that is not the cloud's, 3 unreadable JSON, -1 no reply, and the HTTP layer's -2/-3/-4 as they
 * came. On success it stores what the reply carries for the screens: the account after a login
 * (type "2"), the profile after a user-info call (type "11").
 */
public class HttpResDataService
{
	private static final String TAG = "HttpResDataService";
	private Context mContext;
	/**
	 * Holds the code of the last reply parsed. A call that returns before reading it leaves the
	 * previous value, so it means something only after a return of 0 or 1.
	 */
	private String resultCode = "";

	public HttpResDataService(Context context)
	{
		mContext = context;
	}

	public String getResultCode()
	{
		return resultCode;
	}

	public int commonParse(int httpStatus, String body, String type)
	{
		// Only -4 to -1 pass through unchanged. Any other negative status is not 200, so it ends
		// as 2, or as -1 when the body is empty.
		if (httpStatus < 0 && httpStatus >= -4)
		{
			return httpStatus;
		}
		if (body == null || "".equals(body))
		{
			return -1;
		}
		// A plain text test before parsing. A 200 reply that never mentions resultCode is 2, not
		// 3; one that mentions it but is not valid JSON is 3.
		if (httpStatus != 200 || body.indexOf("\"resultCode\"") == -1)
		{
			return 2;
		}
		try
		{
			JSONObject json = new JSONObject(body);
			// Throws when the top-level key is missing, which comes back as 3.
			resultCode = json.getString("resultCode");
			if (!"1".equals(resultCode))
			{
				return 1;
			}
			if ("2".equals(type))
			{
				// optJSONObject gives null for a missing or non-object message, and the login
				// still counts as success.
				saveAccount(json.optJSONObject("resultMessage"));
			}
			else if ("11".equals(type))
			{
				// Unlike the login, a user-info reply without an object message counts as
				// unreadable, 3.
				saveUserInfo(json.getJSONObject("resultMessage"));
			}
			return 0;
		}
		catch (JSONException e)
		{
			Logger.e(TAG, "bad reply: " + e);
			return 3;
		}
	}

	/**
	 * Writes only the keys present, so an absent one keeps what an earlier login stored.
	 */
	private void saveAccount(JSONObject msg)
	{
		if (msg == null)
		{
			return;
		}
		if (msg.has("authKey"))
		{
			ConfigHelper.setSharePref(mContext, "setting", "CURRENT_AUTHKEY_ITEM", msg.optString("authKey"));
		}
		if (msg.has("userId"))
		{
			ConfigHelper.setSharePref(mContext, "setting", "CURRENT_USERID_ITEM", msg.optString("userId"));
		}
		if (msg.has("email"))
		{
			ConfigHelper.setSharePref(mContext, "setting", "CURRENT_EMAIL_ITEM1", msg.optString("email"));
		}
	}

	/** The profile: name, sex ("0" male), height, weight, birthday yyyy-MM-dd; the units only when the reply holds them. */
	private void saveUserInfo(JSONObject msg) throws JSONException
	{
		// A reply without a name clears the stored one to "".
		ConfigHelper.setSharePref(mContext, "setting", "CURRENT_NAME_ITEM", msg.optString("name"));
		// Stored as a boolean, true for male; a reply without sex counts as male.
		ConfigHelper.setSharePref(mContext, "setting", "SEX_ITEM", "0".equals(msg.optString("sex", "0")));
		String height = msg.optString("height", "170");
		String weight = msg.optString("weight", "66");
		ConfigHelper.setSharePref(mContext, "setting", "info_height", height);
		ConfigHelper.setSharePref(mContext, "setting", "info_weight", weight);
		// The int copies drop the fraction: "72.5" becomes 72, while info_weight keeps "72.5".
		ConfigHelper.setSharePref(mContext, "setting", "HEIGHT_ITEM", (int) Float.parseFloat(height));
		ConfigHelper.setSharePref(mContext, "setting", "WEIGHT_ITEM", (int) Float.parseFloat(weight));
		if (msg.has("heightUnit"))
		{
			ConfigHelper.setSharePref(mContext, "setting", "heightunit", msg.optString("heightUnit"));
		}
		if (msg.has("weightUnit"))
		{
			ConfigHelper.setSharePref(mContext, "setting", "weightunit", msg.optString("weightUnit"));
		}
		// "1990-07-14" gives 1990, 7, 14, since parseInt reads "07" as 7. A date not in three
		// parts leaves the stored birthday as it was.
		String[] birthday = msg.optString("birthday", "1990-01-01").split("-");
		if (birthday.length == 3)
		{
			ConfigHelper.setSharePref(mContext, "setting", "YEAR_ITEM", Integer.parseInt(birthday[0]));
			ConfigHelper.setSharePref(mContext, "setting", "MONTH_ITEM", Integer.parseInt(birthday[1]));
			ConfigHelper.setSharePref(mContext, "setting", "DAY_ITEM", Integer.parseInt(birthday[2]));
		}
	}
}
