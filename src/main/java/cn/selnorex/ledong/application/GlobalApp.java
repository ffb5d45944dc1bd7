package cn.selnorex.ledong.application;

import android.app.Application;

import java.util.Calendar;
import java.util.Date;

/** The application: it keeps the day the charts show, shared by the sports fragments. */
public class GlobalApp extends Application
{
	private Calendar calendar = Calendar.getInstance();
	private Date curDate = new Date();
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
