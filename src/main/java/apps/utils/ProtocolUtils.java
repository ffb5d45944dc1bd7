/*
 * Builds each request body as the text of a JSON object. body puts "cmd" and then the alternating
 * name and value arguments. The public getters fix each call's name and its field names. The text
 * is returned to the caller and not sent from here.
 */
package apps.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON bodies of the account and data calls, all posted to requestUrl. Each names its call in
 * "cmd". requestUrl is read from res/raw/server.properties (server.request.url) when the
 * application starts.
 */
public class ProtocolUtils
{
	public static String requestUrl = "";

	private static String body(String cmd, Object... pairs)
	{
		try
		{
			JSONObject json = new JSONObject();
			json.put("cmd", cmd);
			// pairs must alternate a String name and its value. An odd count throws
			// ArrayIndexOutOfBoundsException and a non-String name throws ClassCastException, and
			// neither is caught here.
			for (int i = 0; i < pairs.length; i += 2)
			{
				// Example: body("getUserInfo", "authKey", k) gives
				// {"cmd":"getUserInfo","authKey":k}. JSONObject.put with a null value removes the
				// key, so a null argument leaves that field out.
				json.put((String) pairs[i], pairs[i + 1]);
			}
			return json.toString();
		}
		catch (JSONException e)
		{
			// A JSONException from put yields an empty object with no cmd at all.
			return "{}";
		}
	}

	public static String getLoginParams(String email, String passwordMd5)
	{
		return body("login", "email", email, "password", passwordMd5);
	}

	public static String getRegisterParams(String email, String passwordMd5)
	{
		return body("register", "email", email, "password", passwordMd5);
	}

	public static String getUserInfoParams(String authKey)
	{
		return body("getUserInfo", "authKey", authKey);
	}

	public static String getForgotPassParams(String email)
	{
		return body("forgotPassword", "email", email);
	}

	public static String getModifyUserInfoParams(String authKey, String sex, String weight, String height, String name,
			String bornDate)
	{
		return body("modifyUserInfo", "authKey", authKey, "sex", sex, "weight", weight, "height", height, "name", name,
				"birthday", bornDate);
	}

	public static String getModifyUserPassParams(String authKey, String oldPasswordMd5, String newPasswordMd5)
	{
		return body("modifyPassword", "authKey", authKey, "oldPassword", oldPasswordMd5, "newPassword", newPasswordMd5);
	}

	public static String getInitUserDataParams(String authKey)
	{
		return body("initUserData", "authKey", authKey);
	}

	/** pointers is the night's records as a comma-separated list of {"startTime", "status"} objects. */
	public static String getUploadSleepParams(String authKey, String startTime, String endTime, int sleepDuration,
			int awakeDuration, int lightDuration, int deepDuration, int totalDuration, int awakeCount, String pointers)
	{
		try
		{
			// pointers is wrapped in brackets and parsed so that it is sent as a JSON array and
			// not as a quoted string. For example, two objects joined by a comma become a
			// two-element array, and an empty pointers gives an empty array.
			return body("uploadSleep", "authKey", authKey, "startTime", startTime, "endTime", endTime, "sleepDuration",
					sleepDuration, "awakeDuration", awakeDuration, "lightDuration", lightDuration, "deepDuration",
					deepDuration, "totalDuration", totalDuration, "awakeCount", awakeCount, "pointers",
					new JSONArray("[" + pointers + "]"));
		}
		catch (JSONException e)
		{
			// Text that does not parse as an array makes the whole body "{}", dropping every
			// field.
			return "{}";
		}
	}
}
