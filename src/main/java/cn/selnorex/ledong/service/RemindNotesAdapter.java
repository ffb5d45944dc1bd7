package cn.selnorex.ledong.service;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.selnorex.ledong.model.RemindNotesData;
import cn.peldadex.ledong.activity.R;

import java.util.List;

/**
 * The reminders list: each row shows the time, the kind and the weekdays, a switch that turns the
 * reminder on or off, and in edit mode a delete button. Both buttons carry their reminder as tag.
 */
public class RemindNotesAdapter extends BaseAdapter
{
	private Context mContext;
	private List<RemindNotesData> mList;
	private View.OnClickListener mDelClick;
	private View.OnClickListener mToggleClick;
	private boolean mShowDel;

	public RemindNotesAdapter(Context context, List<RemindNotesData> list, View.OnClickListener delClick,
			View.OnClickListener toggleClick, boolean showDel)
	{
		mContext = context;
		mList = list;
		mDelClick = delClick;
		mToggleClick = toggleClick;
		mShowDel = showDel;
	}

	/**
	 * Takes effect on the next getView; rows already drawn keep their button until rebound.
	 */
	public void setRemindNotesAdapterDelButton(boolean showDel)
	{
		mShowDel = showDel;
	}

	/**
	 * Only swaps the list; the view redraws once the caller calls notifyDataSetChanged.
	 */
	public void setRemindNotesDataList(List<RemindNotesData> list)
	{
		mList = list;
	}

	@Override
	public int getCount()
	{
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView != null ? convertView
				: LayoutInflater.from(mContext).inflate(R.layout.remind_notes_item, parent, false);
		RemindNotesData data = mList.get(position);
		String[] types = mContext.getResources().getStringArray(R.array.remind_types);
		// remind_type counts from 1 into remind_types, and 0 or a value past the array shows an
		// empty kind. The time prints with two digits each, 8 and 5 as "08:05".
		String type = data.remind_type >= 1 && data.remind_type <= types.length ? types[data.remind_type - 1] : "";
		((TextView) view.findViewById(R.id.remind_item_time))
				.setText(String.format("%02d:%02d", data.remind_time_hours, data.remind_time_minutes));
		((TextView) view.findViewById(R.id.remind_item_type)).setText(type);
		((TextView) view.findViewById(R.id.remind_item_week)).setText(weekdays(data.remind_week));
		// The plain tag is the reminder the click listener receives. The keyed tag is the state
		// the switch was last set from. A recycled row that held another reminder fails the first
		// test and is reset.
		ToggleButton toggle = (ToggleButton) view.findViewById(R.id.remind_item_toggle);
		// a row keeps the switch the user flipped until its reminder or the reminder's state changes
		Integer bound = (Integer) toggle.getTag(R.id.remind_item_toggle);
		// bound is tested for null before the comparison, which unboxes it.
		if (toggle.getTag() != data || bound == null || bound != data.remind_set_ok)
		{
			toggle.setChecked(data.remind_set_ok == 1);
			toggle.setTag(data);
			// A keyed tag needs a resource id as its key, hence the view's own id.
			toggle.setTag(R.id.remind_item_toggle, data.remind_set_ok);
		}
		// Listeners and tags are set on every bind because rows are reused for other reminders.
		toggle.setOnClickListener(mToggleClick);
		Button del = (Button) view.findViewById(R.id.remind_item_del);
		del.setTag(data);
		del.setOnClickListener(mDelClick);
		// GONE rather than INVISIBLE, so outside edit mode the row gives the button no room.
		del.setVisibility(mShowDel ? View.VISIBLE : View.GONE);
		return view;
	}

	/** The weekdays of the binary digits, Monday first: "1111100" gives Mon Tue Wed Thu Fri. */
	private String weekdays(String week)
	{
		String[] names = mContext.getResources().getStringArray(R.array.week_short);
		StringBuilder sb = new StringBuilder();
		// Stops at the shorter of the string and the names. A null or empty string gives "", and
		// any digit but '1' is a day off.
		for (int i = 0; week != null && i < week.length() && i < names.length; i++)
		{
			if (week.charAt(i) == '1')
			{
				sb.append(sb.length() > 0 ? " " : "").append(names[i]);
			}
		}
		return sb.toString();
	}
}
