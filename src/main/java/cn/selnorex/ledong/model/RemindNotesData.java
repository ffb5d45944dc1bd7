package cn.selnorex.ledong.model;

import java.io.Serializable;

/** A reminder: type, time, weekdays as binary digits, and whether it is on. */
public class RemindNotesData implements Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * 0 for a reminder not yet stored; saveRemindNotesData then sets the row id.
	 */
	public int remind_id;
	public int remind_type;
	public int remind_time_hours;
	public int remind_time_minutes;
	public String remind_week;
	public int remind_set_ok;
}
