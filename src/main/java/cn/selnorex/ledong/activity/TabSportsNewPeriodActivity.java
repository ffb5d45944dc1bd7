/*
 * Each subclass fixes a kind (steps, distance or calories) and either week or month, and the
 * fragment works on a private copy of the shared calendar. load writes the header and draws the
 * period at once from local data through show. It then asks CloudDataService for the period's
 * hours, which CloudHandler stores before calling show again. The arrows only move the copy; open
 * writes it back to GlobalApp before relaunching MainActivity with a dateType code, so the next
 * screen starts on the period shown here. Swipes arrive from MainActivity through a registered
 * touch listener, which onDestroyView removes.
 */
package cn.selnorex.ledong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import apps.utils.CommonUtil;
import apps.utils.TimesrUtils;

import cn.selnorex.ledong.UI.DistanceRecordDayView;
import cn.selnorex.ledong.UI.StepRecordWeekView;
import cn.selnorex.ledong.application.GlobalApp;
import cn.selnorex.ledong.model.AllRecordData;
import cn.selnorex.ledong.model.SportDataCache;
import cn.selnorex.ledong.model.SportsEveryDate;
import cn.selnorex.ledong.service.CloudDataService;
import cn.selnorex.ledong.service.DBService;
import cn.peldadex.ledong.activity.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The body of the week and month charts of steps, distance and calories: the days of the period of
 * the shared calendar (GlobalApp), from the local hours, refreshed from the cloud. The tabs and
 * swipes switch between day, week and month (dateType X1, X2, X3), the arrows step a period.
 */
public abstract class TabSportsNewPeriodActivity extends Fragment {
	/**
	 * The kind is also the digit repeated in dateType codes.
	 */
	protected static final int STEPS = 1, DISTANCE = 2, CALORIES = 3;
	private final int kind;
	private final boolean month;
	private View rootView;
	private Calendar calendar;
	private DBService dbService;
	private LinearLayout chartLayout;
	private TextView total, average;
	/**
	 * The y of the last ACTION_DOWN, compared on ACTION_UP to tell whether the touch was a swipe.
	 */
	private float y1;

	protected TabSportsNewPeriodActivity(int kind, boolean month) {
		this.kind = kind;
		this.month = month;
	}

	/**
	 * The kind twice, then a 0 and the period: distance and month give 2203, steps and day give
	 * 1101.
	 */
	private String code(int period) {
		return "" + kind + kind + "0" + period;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.sports_view_new_step_day, container, false);
		dbService = new DBService(getActivity());
		// Cloned so that stepping periods here leaves the shared calendar alone until open writes
		// it back.
		calendar = (Calendar) ((GlobalApp) getActivity().getApplication()).getCalendar().clone();
		// The density goes into a static field of TabSportsNewStepWeekActivity, which show then
		// reads for every size.
		TabSportsNewStepWeekActivity.scale = getResources().getDisplayMetrics().density;
		rootView.findViewById(R.id.title).setVisibility(View.GONE);
		rootView.findViewById(R.id.layout_top_title).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.common_day_layout).setVisibility(View.GONE);
		rootView.findViewById(R.id.common_weekAndMonth_layout).setVisibility(View.VISIBLE);
		rootView.findViewById(month ? R.id.tv_months : R.id.tv_week)
				.setBackgroundResource(month ? R.drawable.top_months_off_pressed : R.drawable.top_week_off_pressed);
		chartLayout = (LinearLayout) rootView.findViewById(R.id.common_show_layout);
		total = (TextView) rootView.findViewById(R.id.common_weekAndMonth_tv_center01);
		average = (TextView) rootView.findViewById(R.id.common_weekAndMonth_tv_center03);
		((TextView) rootView.findViewById(R.id.common_weekAndMonth_tv_center02)).setText(unit());
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_left:
					// An empty dateType is passed for the back button.
					open("");
					break;
				case R.id.tv_day:
					open(code(1));
					break;
				case R.id.tv_week:
					open(code(2));
					break;
				case R.id.tv_months:
					open(code(3));
					break;
				case R.id.imagebutton_sub:
					step(-1);
					break;
				case R.id.imagebutton_add:
					step(1);
					break;
				}
			}
		};
		for (int id : new int[] { R.id.btn_left, R.id.tv_day, R.id.tv_week, R.id.tv_months, R.id.imagebutton_sub,
				R.id.imagebutton_add }) {
			rootView.findViewById(id).setOnClickListener(click);
		}
		((MainActivity) getActivity()).registerMyTouchListener(mTouchListener);
		load();
		return rootView;
	}

	@Override
	public void onDestroyView() {
		((MainActivity) getActivity()).unRegisterMyTouchListener(mTouchListener);
		super.onDestroyView();
	}

	/** Up opens the next longer period, down the shorter one. */
	private final MainActivity.MyTouchListener mTouchListener = new MainActivity.MyTouchListener() {
		@Override
		public void onTouchEvent(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				y1 = event.getY();
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// A swipe of more than 200 pixels upward on a week opens the month; on a month, an
				// upward swipe does nothing.
				if (y1 - event.getY() > 200 && !month) {
					open(code(3));
				} else if (event.getY() - y1 > 200) {
					open(code(month ? 2 : 1));
				}
			}
		}
	};

	private void open(String dateType) {
		((GlobalApp) getActivity().getApplication()).setCalendar(calendar);
		((GlobalApp) getActivity().getApplication()).setCurDate(calendar.getTime());
		Intent intent = new Intent(getActivity(), MainActivity.class);
		intent.putExtra("dateType", dateType);
		startActivity(intent);
		getActivity().finish();
	}

	private void step(int direction) {
		Calendar next = (Calendar) calendar.clone();
		next.add(month ? Calendar.MONTH : Calendar.WEEK_OF_YEAR, direction);
		// A period is refused when its first day, at midnight, is still in the future, so the
		// current week or month can be reached but not the next.
		if (first(next).getTimeInMillis() > System.currentTimeMillis()) {
			Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
			return;
		}
		calendar = next;
		load();
	}

	/** The first day of the calendar's week (Monday) or month. */
	private Calendar first(Calendar c) {
		Calendar f = Calendar.getInstance();
		if (month) {
			f.setTime(c.getTime());
			f.set(Calendar.DAY_OF_MONTH, 1);
		} else {
			f.setTime(CommonUtil.getFirstDayOfWeek(c.getTime()));
		}
		// getTimesMorning is treated as seconds, hence the 1000L; the result is midnight of that
		// first day.
		f.setTimeInMillis(TimesrUtils.getTimesMorning(f) * 1000L);
		return f;
	}

	private int days() {
		// Seven for a week; for a month, the month's length, for example 29 for a leap February.
		return month ? calendar.getActualMaximum(Calendar.DAY_OF_MONTH) : 7;
	}

	private String unit() {
		return getString(kind == STEPS ? R.string.steps : kind == DISTANCE ? R.string.km : R.string.kcal);
	}

	private void load() {
		header();
		show();
		Calendar f = first(calendar);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String start = sdf.format(f.getTime());
		// The last day is the first day plus days() - 1, so a 31-day month runs from the 1st to
		// the 31st.
		f.add(Calendar.DAY_OF_MONTH, days() - 1);
		String end = sdf.format(f.getTime());
		CloudDataService cloud = new CloudDataService(getActivity(), new CloudHandler(start, end));
		cloud.setData();
		// The request covers whole days, from 00:00:00 of the first day to 23:59:59 of the last.
		cloud.getCloudSportData(start + " 00:00:00", end + " 23:59:59", "2");
	}

	/** Writes the period's word on top and its dates below, as the sleep week and month charts do. */
	private void header() {
		String language = getResources().getConfiguration().locale.getLanguage();
		// English month names are used only when the UI language is English; otherwise the default
		// locale applies.
		Locale locale = "en".equals(language) ? Locale.ENGLISH : Locale.getDefault();
		Date begin = first(calendar).getTime();
		// Used only by the week texts.
		Date end = CommonUtil.getLastDayOfWeek(begin);
		String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
		String text;
		if (month && "zh".equals(language)) {
			String yearMonth = year + "年" + new SimpleDateFormat("MM").format(begin) + "月";
			// The Chinese month text spans day 01 to the last day, for example day 30 for a 30-day
			// month.
			text = yearMonth + "01日 - " + yearMonth + days() + "日 ";
		} else if (month) {
			text = new SimpleDateFormat("MMM", locale).format(begin) + " " + year;
		} else if ("zh".equals(language)) {
			SimpleDateFormat monthDay = new SimpleDateFormat("MM月dd日");
			text = year + "年" + monthDay.format(begin) + " - " + year + "年" + monthDay.format(end) + " ";
		} else {
			SimpleDateFormat m = new SimpleDateFormat("MMMM", locale), d = new SimpleDateFormat("dd");
			// English puts the month before the day; other languages put the day before the month.
			text = "en".equals(language)
					? m.format(begin) + " " + d.format(begin) + " - " + m.format(end) + " " + d.format(end) + " " + year
					: d.format(begin) + " " + m.format(begin) + " - " + d.format(end) + " " + m.format(end) + " " + year;
		}
		((TextView) rootView.findViewById(R.id.textview_top)).setText(month ? R.string.months : R.string.week);
		((TextView) rootView.findViewById(R.id.textview_bottom)).setText(text);
	}

	/** Stores the cloud's hours of the period, then shows the period again. */
	private class CloudHandler extends Handler {
		private final String start, end;

		CloudHandler(String start, String end) {
			this.start = start;
			this.end = end;
		}

		@Override
		public void handleMessage(Message msg) {
			// Only code 0 is handled, and only while the fragment is attached, since show needs
			// its activity and resources.
			if (msg.what != 0 || getActivity() == null) {
				return;
			}
			try {
				JSONArray hours = new JSONObject((String) msg.obj).getJSONArray("resultMessage");
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				// Day strings are read as GMT dates.
				sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
				List<SportDataCache> list = new ArrayList<SportDataCache>();
				for (int i = 0; i < hours.length(); i++) {
					JSONObject h = hours.getJSONObject(i);
					// The first eight characters are the day as yyyyMMdd, and the rest is the
					// hour, parsed as an integer.
					String time = h.getString("hours");
					// Calories arrive as a double and are rounded to the nearest whole number.
					list.add(new SportDataCache(TimesrUtils.getUnixDate(sdf.parse(time.substring(0, 8)).getTime() / 1000),
							Integer.parseInt(time.substring(8)), h.getInt("steps"), (int) Math.round(h.getDouble("cal")),
							(float) h.getDouble("dist")));
				}
				// The list goes to the cache together with the period's start and end days.
				dbService.upDateSportsCacheData(list, start, end);
				show();
			} catch (Exception e) {
			}
		}
	}

	/** Draws the days of the period and writes its total and daily average. */
	private void show() {
		// Walks the period one day at a time from its first day, reading each day's totals from
		// the local database.
		Calendar c = first(calendar);
		int n = days();
		float[] values = new float[n];
		String[] labels = new String[n];
		List<AllRecordData> steps = new ArrayList<AllRecordData>();
		float sum = 0;
		String[] week = getResources().getStringArray(R.array.week_short);
		for (int i = 0; i < n; i++) {
			SportsEveryDate totals = dbService.getSportsEveryDate(c);
			int daySteps = totals.date_steps;
			int dayCal = totals.date_cal;
			values[i] = kind == STEPS ? daySteps
					: kind == DISTANCE ? Math.round(daySteps * 0.75f / 1000 * 100) / 100f : dayCal;
			// Month bars get a label on every fifth day (1, 6, 11 and so on); week bars take
			// week_short in order from the period's first day.
			labels[i] = month ? (i % 5 == 0 ? "" + (i + 1) : "") : week[i];
			// The step chart is fed raw step counts, whatever the kind.
			steps.add(new AllRecordData(daySteps, labels[i]));
			sum += values[i];
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		total.setText(kind == DISTANCE ? String.format("%.2f", sum) : "" + (int) sum);
		// The average divides by every day of the period, including days with no data: 7000 steps
		// in a week average 1000.
		average.setText(getString(R.string.average) + " " + (kind == DISTANCE ? String.format("%.2f", sum / n) : "" + (int) (sum / n)));
		// Removed first so a reload replaces the chart rather than adding a second one.
		chartLayout.removeAllViews();
		int width = (int) (getResources().getDisplayMetrics().widthPixels - 40 * TabSportsNewStepWeekActivity.scale);
		int height = (int) (250 * TabSportsNewStepWeekActivity.scale);
		// Only the week of steps uses StepRecordWeekView; every other combination draws its values
		// with DistanceRecordDayView.
		if (kind == STEPS && !month) {
			StepRecordWeekView view = new StepRecordWeekView(getActivity());
			view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
			view.setContentSize(width, height);
			view.setSpace((int) (5 * TabSportsNewStepWeekActivity.scale));
			view.setData2(steps);
			chartLayout.addView(view);
		} else {
			DistanceRecordDayView view = new DistanceRecordDayView(getActivity());
			view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
			view.setContentSize(width, height);
			view.setSpace((int) (2 * TabSportsNewStepWeekActivity.scale));
			view.setData(values, labels);
			chartLayout.addView(view);
		}
	}
}
