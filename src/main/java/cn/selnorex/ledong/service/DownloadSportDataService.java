package cn.selnorex.ledong.service;

import android.content.IntentFilter;

/** The broadcasts that tell the sport screens the cloud's hours have been fetched, or not. */
public class DownloadSportDataService
{
	public static final String DOWNLOAD_SPORTDATA_OK = "cn.selnorex.pedometer.service.DOWNLOAD_SPORTDATA_OK";
	public static final String DOWNLOAD_SPORTDATA_FAIL = "cn.selnorex.pedometer.service.DOWNLOAD_SPORTDATA_FAIL";

	/**
	 * Matches both the success and the failure action; a receiver registered with it reads
	 * getAction to learn which one came.
	 */
	public static IntentFilter makeGattUpdateIntentFilter()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction(DOWNLOAD_SPORTDATA_OK);
		filter.addAction(DOWNLOAD_SPORTDATA_FAIL);
		return filter;
	}
}
