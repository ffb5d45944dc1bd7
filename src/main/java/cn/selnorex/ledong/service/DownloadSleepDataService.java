package cn.selnorex.ledong.service;

import android.content.IntentFilter;

/** The broadcasts that tell the sleep screens the cloud's nights have been fetched, or not. */
public class DownloadSleepDataService
{
	public static final String DOWNLOADSLEEP_DATA_OK = "cn.selnorex.pedometer.service.DOWNLOADSLEEP_DATA_OK";
	public static final String DOWNLOADSLEEP_DATA_FAIL = "cn.selnorex.pedometer.service.DOWNLOADSLEEP_DATA_FAIL";

	/**
	 * One filter for both outcomes, so a single receiver hears success and failure and must tell
	 * them apart by getAction.
	 */
	public static IntentFilter makeGattUpdateIntentFilter()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction(DOWNLOADSLEEP_DATA_OK);
		filter.addAction(DOWNLOADSLEEP_DATA_FAIL);
		return filter;
	}
}
