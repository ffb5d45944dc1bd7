package cn.selnorex.ledong.application;

import android.app.Application;

import apps.utils.CommonUtil;
import apps.utils.PropertiesUtil;
import apps.utils.ProtocolUtils;

import cn.peldadex.ledong.activity.R;

import java.util.Calendar;
import java.util.Date;

/**
 * The application: it points the cloud calls at the address in res/raw/server.properties, and
 * keeps the day the charts show, shared by the sports fragments.
 */
public class GlobalApp extends Application
{
	@Override
	public void onCreate()
	{
		super.onCreate();
		PropertiesUtil pu = new PropertiesUtil();
		pu.initResRawPropFile(this, R.raw.server);
		// If server.request.url is missing from the file, every cloud call posts to an empty
		// address.
		ProtocolUtils.requestUrl = pu.getPropsObj().getProperty("server.request.url", "");
		// the shared context the services read, also when only a service is running
		CommonUtil.updateGobalcontext(this);
	}

	/**
	 * The day the charts show starts as the moment the application is created. It stays so until a
	 * sports fragment sets it.
	 */
	private Calendar calendar = Calendar.getInstance();
	private Date curDate = new Date();
	/**
	 * This stays "" until a fragment sets it.
	 */
	private String curDateStr = "";

	public Calendar getCalendar()
	{
		return calendar;
	}

	public void setCalendar(Calendar calendar)
	{
		this.calendar = calendar;
	}

	public Date getCurDate()
	{
		return curDate;
	}

	public void setCurDate(Date curDate)
	{
		this.curDate = curDate;
	}

	public String getCurDateStr()
	{
		return curDateStr;
	}

	public void setCurDateStr(String curDateStr)
	{
		this.curDateStr = curDateStr;
	}
}
