package cn.selnorex.ledong.service;

import android.content.Context;

/** The day charts' name for the app's store: the same tables and queries as DBService. */
public class DBService2 extends DBService
{
	public DBService2(Context context)
	{
		super(context);
	}
}
