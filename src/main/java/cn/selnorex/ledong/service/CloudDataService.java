package cn.selnorex.ledong.service;

import android.content.Context;
import android.os.Handler;

import apps.utils.ConfigHelper;
import apps.utils.HttpUtil;
import apps.utils.NumberUtils;
import apps.utils.ProtocolUtils;

import cn.selnorex.ledong.model.SportsData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The sport and sleep calls to the cloud. Each runs on its own thread and answers through the
 * handler: what 0 with the reply (also left in respondBody) on success, 1001 after a sport upload,
 * and HttpResDataService's code with a text otherwise.
 */
public class CloudDataService
{
	private Context mContext;
	private Handler mHandler;
	private String authKey = "";
	public String respondBody = "";
	public boolean isShowMsgTip = true;

	public CloudDataService(Context context, Handler handler)
	{
		mContext = context;
		mHandler = handler;
	}

	/** Reads the account that the calls are made for. */
	public void setData()
	{
		// Until this is called, every request carries authKey "".
		authKey = (String) ConfigHelper.getSharePref(mContext, "setting", "CURRENT_AUTHKEY_ITEM", 1);
	}

	/** The hours of sport between two times "yyyy-MM-dd HH:mm:ss". */
	public void getCloudSportData(String startTime, String endTime, String type)
	{
		post(request("getSportData", "startTime", startTime, "endTime", endTime, "type", type), 0);
	}

	/** The sleep records between two times in milliseconds. */
	public void getCloudSleepRecordData(long startTime, long endTime)
	{
		post(request("getSleepRecord", "startTime", NumberUtils.timeStamp2format(startTime), "endTime",
				NumberUtils.timeStamp2format(endTime)), 0);
	}

	/** The sleep totals between two times in milliseconds, by day (type "1") or by weekday ("2"). */
	public void getCloudSleepTotalData(long startTime, long endTime, String type)
	{
		post(request("getSleepTotal", "startTime", NumberUtils.timeStamp2format(startTime), "endTime",
				NumberUtils.timeStamp2format(endTime), "type", type), 0);
	}

	/** Uploads the band's hours of sport; 1001 on success. */
	public void saveCloudSportData(List<SportsData> list)
	{
		JSONArray data = new JSONArray();
		try
		{
			for (SportsData d : list)
			{
				JSONObject item = new JSONObject();
				item.put("steps", d.sport_steps);
				item.put("cal", d.sport_cal);
				// Each hour goes as "time" in the format of timeStamp2format.
				item.put("time", NumberUtils.timeStamp2format(d.sport_time_stamp));
				data.put(item);
			}
		}
		catch (JSONException e)
		{
			// One bad item drops the whole upload, and the handler gets no message.
			return;
		}
		post(request("uploadSport", "data", data), 1001);
	}

	private String request(String cmd, Object... pairs)
	{
		JSONObject json = new JSONObject();
		try
		{
			json.put("cmd", cmd);
			json.put("authKey", authKey);
			// pairs must alternate name and value, an even number of them.
			for (int i = 0; i < pairs.length; i += 2)
			{
				json.put((String) pairs[i], pairs[i + 1]);
			}
		}
		catch (JSONException e)
		{
		}
		return json.toString();
	}

	private void post(final String params, final int successWhat)
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				HttpUtil httpUtil = new HttpUtil(mContext);
				int status = httpUtil.httpPostWithJSON(ProtocolUtils.requestUrl, params);
				String body = httpUtil.httpResponseResult;
				int ret = new HttpResDataService(mContext).commonParse(status, body, "");
				if (ret == 0)
				{
					// This is written on the request thread; the message carries the same body.
					respondBody = body;
					mHandler.obtainMessage(successWhat, body).sendToTarget();
				}
				else
				{
					// On failure, what is the code commonParse returned.
					mHandler.obtainMessage(ret, "CLOUD REQUEST FAILED: " + ret).sendToTarget();
				}
			}
		}).start();
	}
}
