/*
 * Hosts the app's main tabbed screen, built from a fragment list and a radio-button tab bar.
 * onCreate reads a "dateType" string from the launching intent and uses it to pick the fragment
 * for the first slot of a three-entry list. It then hands that list to a FragmentTabAdapter. The
 * sports and settings tabs do not swap pages in place: they start a new MainActivity with a
 * different dateType and finish the current one, so which page shows is carried by the intent
 * extra. The activity adds itself to AppManager.activityStack on create and removes itself on
 * destroy. Two back presses within one second call AppManager.finishAllActivity and end the
 * process, and every touch event is first passed to any registered MyTouchListener.
 */
package cn.selnorex.ledong.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import apps.utils.AppManager;
import apps.utils.Logger;
import apps.utils.PublicData;

import cn.peldadex.ledong.activity.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Reads the fragment for the first tab slot from the intent on every launch, so switching the
 * sports or settings page means relaunching this class with a new extra.
 */
public class MainActivity extends FragmentActivity {

    private static final String TAG = "MainActivity";
    private RadioGroup rgs;
    /**
     * Order is significant: index 0 holds the page chosen from dateType, index 1 always the
     * reminders fragment and index 2 always the settings fragment. The adapter callback below
     * relies on this order.
     */
    public List<Fragment> fragments = new ArrayList<>();
    /**
     * These fragment references are assigned at the end of onCreate, either freshly instantiated
     * or looked up from the saved-state bundle by class name.
     */
    private TabSportsNewActivity tabSportsNewActivity;
    private TabGoalsActivity tabGoalsActivity;
    private TabRemindsActivity tabRemindsActivity;
    private TabSettingActivity tabSettingActivity;
    private TabSportsNewStepDayActivity tabSportsNewStepDayActivity;
    private TabSportsNewStepWeekActivity tabSportsNewStepWeekActivity;
    private TabSportsNewStepMonthActivity tabSportsNewStepMonthActivity;
    private TabSportsNewDistanceDayActivity tabSportsNewDistanceDayActivity;
    private TabSportsNewDistanceWeekActivity tabSportsNewDistanceWeekActivity;
    private TabSportsNewDistanceMonthActivity tabSportsNewDistanceMonthActivity;
    private TabSportsNewCaloriesDayActivity tabSportsNewCaloriesDayActivity;
    private TabSportsNewCaloriesWeekActivity tabSportsNewCaloriesWeekActivity;
    private TabSportsNewCaloriesMonthActivity tabSportsNewCaloriesMonthActivity;
    private TabSportsNewSleepDayActivity tabSportsNewSleepDayActivity;
    private TabSportsNewSleepDayDetailActivity tabSportsNewSleepDayDetailActivity;
    private TabSportsNewSleepWeekActivity tabSportsNewSleepWeekActivity;
    private TabSportsNewSleepMonthActivity tabSportsNewSleepMonthActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The contains check keeps the same instance from appearing twice in the shared stack if
        // onCreate runs again for it; onDestroy undoes this entry.
        if(!AppManager.activityStack.contains(this)){
            AppManager.activityStack.add(this);
        }
        PublicData.setCurrentLang(this);
        PublicData.InitDragListData(getApplicationContext());
        setContentView(R.layout.main_view);
        // The three tab buttons are fields, declared near the bottom of the class, so the inner
        // ClickListener and the adapter callback can recolor them.
        tab_rb_a = (RadioButton) findViewById(R.id.tab_rb_a);
        tab_rb_b = (RadioButton) findViewById(R.id.tab_rb_b);
        tab_rb_c = (RadioButton) findViewById(R.id.tab_rb_c);
        Intent intent=getIntent();
        String dateType="";
        Bundle bundle=intent.getExtras();
        // Shrinks a tab label's text size by its character count: more than 14 chars gives 8f, 11
        // to 14 gives 10f, and 10 or fewer gives 15f. For example, a 12-character label gets 10f,
        // while exactly 10 characters still gets 15f.
        if(tab_rb_a.getText().length()>14){
            tab_rb_a.setTextSize(8f);
        }else if(tab_rb_a.getText().length()>10){
            tab_rb_a.setTextSize(10f);
        }else {
            tab_rb_a.setTextSize(15f);
        }
        // Same length thresholds as the first tab, applied to the second tab's label.
        if(tab_rb_b.getText().length()>14){
            tab_rb_b.setTextSize(8f);
        }else if(tab_rb_b.getText().length()>10){
            tab_rb_b.setTextSize(10f);
        }else {
            tab_rb_b.setTextSize(15f);
        }
        // Same length thresholds again, applied to the third tab's label.
        if(tab_rb_c.getText().length()>14){
            tab_rb_c.setTextSize(8f);
        }else if(tab_rb_c.getText().length()>10){
            tab_rb_c.setTextSize(10f);
        }else {
            tab_rb_c.setTextSize(15f);
        }
        // With no extras, dateType stays the empty string. If the bundle lacks the key, getString
        // gives null. Either way no branch below matches, so the else branch picks the default
        // page.
        if (bundle != null){
            dateType = bundle.getString("dateType");
        }
        Log.d(TAG,"=====dateType:" + dateType);
        // Each comparison puts the literal first, so a null dateType just fails the test instead
        // of throwing. Matches are exact, so "440101" selects the detail fragment and never
        // collides with "4401".
        if ("1101".equals(dateType)) {

            fragments.add(new TabSportsNewStepDayActivity());
        } else if ("1102".equals(dateType)) {

            fragments.add(new TabSportsNewStepWeekActivity());
        } else if ("1103".equals(dateType)) {

            fragments.add(new TabSportsNewStepMonthActivity());
        } else if ("2201".equals(dateType)) {

            fragments.add(new TabSportsNewDistanceDayActivity());
        } else if ("2202".equals(dateType)) {

            fragments.add(new TabSportsNewDistanceWeekActivity());
        } else if ("2203".equals(dateType)) {

            fragments.add(new TabSportsNewDistanceMonthActivity());
        } else if ("3301".equals(dateType)) {

            fragments.add(new TabSportsNewCaloriesDayActivity());
        } else if ("3302".equals(dateType)) {

            fragments.add(new TabSportsNewCaloriesWeekActivity());
        } else if ("3303".equals(dateType)) {

            fragments.add(new TabSportsNewCaloriesMonthActivity());
        } else if ("4401".equals(dateType)) {

            fragments.add(new TabSportsNewSleepDayActivity());
        } else if ("440101".equals(dateType)) {

            fragments.add(new TabSportsNewSleepDayDetailActivity());
        } else if ("4402".equals(dateType)) {

            fragments.add(new TabSportsNewSleepWeekActivity());
        } else if ("4403".equals(dateType)) {

            fragments.add(new TabSportsNewSleepMonthActivity());
        } else if ("settings_item_key".equals(dateType)) {
            fragments.add(new TabSettingActivity());
            tab_rb_c.setChecked(true);
            tab_rb_c.setTextColor(Color.parseColor("#dd4950"));
            tab_rb_a.setTextColor(Color.parseColor("#A6A8AB"));
            tab_rb_b.setTextColor(Color.parseColor("#A6A8AB"));
        } else if ("settings_my_profile_item_key".equals(dateType)) {
            fragments.add(new BaseSettingActivity());
            tab_rb_c.setChecked(true);
            tab_rb_c.setTextColor(Color.parseColor("#dd4950"));
            tab_rb_a.setTextColor(Color.parseColor("#A6A8AB"));
            tab_rb_b.setTextColor(Color.parseColor("#A6A8AB"));
        } else if ("settings_advanced_settings_item_key".equals(dateType)) {
            fragments.add(new AdvancedActivity());
            tab_rb_c.setChecked(true);
            tab_rb_c.setTextColor(Color.parseColor("#dd4950"));
            tab_rb_a.setTextColor(Color.parseColor("#A6A8AB"));
            tab_rb_b.setTextColor(Color.parseColor("#A6A8AB"));
        } else if ("settings_help_item_key".equals(dateType)) {
            fragments.add(new HelpActivity());
            tab_rb_c.setChecked(true);
            tab_rb_c.setTextColor(Color.parseColor("#dd4950"));
            tab_rb_a.setTextColor(Color.parseColor("#A6A8AB"));
            tab_rb_b.setTextColor(Color.parseColor("#A6A8AB"));
        } else if ("settings_about_us_item_key".equals(dateType)) {
            fragments.add(new AboutAppActivity());
            tab_rb_c.setChecked(true);
            tab_rb_c.setTextColor(Color.parseColor("#dd4950"));
            tab_rb_a.setTextColor(Color.parseColor("#A6A8AB"));
            tab_rb_b.setTextColor(Color.parseColor("#A6A8AB"));
        } else if ("settings_goals_item_key".equals(dateType)) {
            fragments.add(new TabGoalsActivity());
            tab_rb_c.setChecked(true);
            tab_rb_c.setTextColor(Color.parseColor("#dd4950"));
            tab_rb_a.setTextColor(Color.parseColor("#A6A8AB"));
            tab_rb_b.setTextColor(Color.parseColor("#A6A8AB"));
        } else {
            fragments.add(new TabSportsNewActivity());
            tab_rb_a.setTextColor(Color.parseColor("#dd4950"));
            tab_rb_b.setTextColor(Color.parseColor("#A6A8AB"));
            tab_rb_c.setTextColor(Color.parseColor("#A6A8AB"));
        }
        // These two adds run after every branch, so the list always ends with exactly three
        // entries.
        fragments.add(new TabRemindsActivity());
        fragments.add(new TabSettingActivity());
        rgs = (RadioGroup) findViewById(R.id.tabs_rg);
        // The adapter receives the fragment list, the container view id and the radio group.
        // Fragment index and tab index therefore line up.
        FragmentTabAdapter tabAdapter = new FragmentTabAdapter(this, fragments, R.id.tab_content, rgs);
        // Only indexes 1 and 2 are handled here. Selecting the first tab is covered by
        // ClickListener, which relaunches the activity and recolors the tabs itself.
        tabAdapter.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener() {
            @Override
            public void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index) {
                Logger.i(TAG, "Extra---- " + index + " checked!!! ");
                if (index == 1){
                    tab_rb_b.setTextColor(Color.parseColor("#dd4950"));
                    tab_rb_a.setTextColor(Color.parseColor("#A6A8AB"));
                    tab_rb_c.setTextColor(Color.parseColor("#A6A8AB"));
                }
                if (index == 2){
                    tab_rb_c.setTextColor(Color.parseColor("#dd4950"));
                    tab_rb_a.setTextColor(Color.parseColor("#A6A8AB"));
                    tab_rb_b.setTextColor(Color.parseColor("#A6A8AB"));
                }

            }
        });
        // Each button gets its own listener instance; the listener routes on the clicked view's
        // id, so one class serves all three.
        tab_rb_a.setOnClickListener(new ClickListener());
        tab_rb_b.setOnClickListener(new ClickListener());
        tab_rb_c.setOnClickListener(new ClickListener());

        // A null bundle means a fresh start, so each fragment is built by reflection through
        // Fragment.instantiate. Otherwise the fragment manager looks each one up in the saved
        // bundle under its class name, which only finds fragments stored under those same keys.
        if (savedInstanceState == null) {
            Log.d(TAG, "<<==MainActivity--savedInstanceState is null");
            tabSportsNewActivity = (TabSportsNewActivity) TabSportsNewActivity.instantiate(MainActivity.this, TabSportsNewActivity.class.getName());
            tabGoalsActivity = (TabGoalsActivity) TabGoalsActivity.instantiate(MainActivity.this, TabGoalsActivity.class.getName());
            tabRemindsActivity = (TabRemindsActivity) TabRemindsActivity.instantiate(MainActivity.this, TabRemindsActivity.class.getName());
            tabSettingActivity = (TabSettingActivity) TabSettingActivity.instantiate(MainActivity.this, TabSettingActivity.class.getName());
            tabSportsNewStepDayActivity = (TabSportsNewStepDayActivity) TabSportsNewStepDayActivity.instantiate(MainActivity.this, TabSportsNewStepDayActivity.class.getName());
            tabSportsNewStepWeekActivity = (TabSportsNewStepWeekActivity) TabSportsNewStepWeekActivity.instantiate(MainActivity.this, TabSportsNewStepWeekActivity.class.getName());
            tabSportsNewStepMonthActivity = (TabSportsNewStepMonthActivity) TabSportsNewStepMonthActivity.instantiate(MainActivity.this, TabSportsNewStepMonthActivity.class.getName());
            tabSportsNewDistanceDayActivity = (TabSportsNewDistanceDayActivity) TabSportsNewDistanceDayActivity.instantiate(MainActivity.this, TabSportsNewDistanceDayActivity.class.getName());
            tabSportsNewDistanceWeekActivity = (TabSportsNewDistanceWeekActivity) TabSportsNewDistanceWeekActivity.instantiate(MainActivity.this, TabSportsNewDistanceWeekActivity.class.getName());
            tabSportsNewDistanceMonthActivity = (TabSportsNewDistanceMonthActivity) TabSportsNewDistanceMonthActivity.instantiate(MainActivity.this, TabSportsNewDistanceMonthActivity.class.getName());
            tabSportsNewCaloriesDayActivity = (TabSportsNewCaloriesDayActivity) TabSportsNewCaloriesDayActivity.instantiate(MainActivity.this, TabSportsNewCaloriesDayActivity.class.getName());
            tabSportsNewCaloriesWeekActivity = (TabSportsNewCaloriesWeekActivity) TabSportsNewCaloriesWeekActivity.instantiate(MainActivity.this, TabSportsNewCaloriesWeekActivity.class.getName());
            tabSportsNewCaloriesMonthActivity = (TabSportsNewCaloriesMonthActivity) TabSportsNewCaloriesMonthActivity.instantiate(MainActivity.this, TabSportsNewCaloriesMonthActivity.class.getName());
            tabSportsNewSleepDayActivity = (TabSportsNewSleepDayActivity) TabSportsNewSleepDayActivity.instantiate(MainActivity.this, TabSportsNewSleepDayActivity.class.getName());
            tabSportsNewSleepDayDetailActivity = (TabSportsNewSleepDayDetailActivity) TabSportsNewSleepDayDetailActivity.instantiate(MainActivity.this, TabSportsNewSleepDayDetailActivity.class.getName());
            tabSportsNewSleepWeekActivity = (TabSportsNewSleepWeekActivity) TabSportsNewSleepWeekActivity.instantiate(MainActivity.this, TabSportsNewSleepWeekActivity.class.getName());
            tabSportsNewSleepMonthActivity = (TabSportsNewSleepMonthActivity) TabSportsNewSleepMonthActivity.instantiate(MainActivity.this, TabSportsNewSleepMonthActivity.class.getName());
        } else {
            Log.d(TAG, "<<==MainActivity--savedInstanceState is not null");
            tabSportsNewActivity = (TabSportsNewActivity) getSupportFragmentManager().getFragment(savedInstanceState, TabSportsNewActivity.class.getName());
            tabGoalsActivity = (TabGoalsActivity) getSupportFragmentManager().getFragment(savedInstanceState, TabGoalsActivity.class.getName());
            tabRemindsActivity = (TabRemindsActivity) getSupportFragmentManager().getFragment(savedInstanceState, TabRemindsActivity.class.getName());
            tabSettingActivity = (TabSettingActivity) getSupportFragmentManager().getFragment(savedInstanceState, TabSettingActivity.class.getName());
            tabSportsNewStepDayActivity = (TabSportsNewStepDayActivity) getSupportFragmentManager().getFragment(savedInstanceState, TabSportsNewStepDayActivity.class.getName());
            tabSportsNewStepWeekActivity = (TabSportsNewStepWeekActivity) getSupportFragmentManager().getFragment(savedInstanceState, TabSportsNewStepWeekActivity.class.getName());
            tabSportsNewStepMonthActivity = (TabSportsNewStepMonthActivity) getSupportFragmentManager().getFragment(savedInstanceState, TabSportsNewStepMonthActivity.class.getName());
            tabSportsNewDistanceDayActivity = (TabSportsNewDistanceDayActivity) getSupportFragmentManager().getFragment(savedInstanceState, TabSportsNewDistanceDayActivity.class.getName());
            tabSportsNewDistanceWeekActivity = (TabSportsNewDistanceWeekActivity) getSupportFragmentManager().getFragment(savedInstanceState, TabSportsNewDistanceWeekActivity.class.getName());
            tabSportsNewDistanceMonthActivity = (TabSportsNewDistanceMonthActivity) getSupportFragmentManager().getFragment(savedInstanceState, TabSportsNewDistanceMonthActivity.class.getName());
            tabSportsNewCaloriesDayActivity = (TabSportsNewCaloriesDayActivity) getSupportFragmentManager().getFragment(savedInstanceState, TabSportsNewCaloriesDayActivity.class.getName());
            tabSportsNewCaloriesWeekActivity = (TabSportsNewCaloriesWeekActivity) getSupportFragmentManager().getFragment(savedInstanceState, TabSportsNewCaloriesWeekActivity.class.getName());
            tabSportsNewCaloriesMonthActivity = (TabSportsNewCaloriesMonthActivity) getSupportFragmentManager().getFragment(savedInstanceState, TabSportsNewCaloriesMonthActivity.class.getName());
            tabSportsNewSleepDayActivity = (TabSportsNewSleepDayActivity) getSupportFragmentManager().getFragment(savedInstanceState, TabSportsNewSleepDayActivity.class.getName());
            tabSportsNewSleepDayDetailActivity = (TabSportsNewSleepDayDetailActivity) getSupportFragmentManager().getFragment(savedInstanceState, TabSportsNewSleepDayDetailActivity.class.getName());
            tabSportsNewSleepWeekActivity = (TabSportsNewSleepWeekActivity) getSupportFragmentManager().getFragment(savedInstanceState, TabSportsNewSleepWeekActivity.class.getName());
            tabSportsNewSleepMonthActivity = (TabSportsNewSleepMonthActivity) getSupportFragmentManager().getFragment(savedInstanceState, TabSportsNewSleepMonthActivity.class.getName());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears any pending first back press when the screen returns, so a press made before
        // leaving cannot combine with one made after returning to close the app.
        keyBackClickCount = 0;
    }

    /**
     * Counts back presses toward the exit gesture. It is written by both the UI thread and the
     * Timer thread that resets it.
     */
    private volatile int keyBackClickCount = 0;

    /**
     * The first and third tabs relaunch MainActivity with a dateType that selects the default page
     * or the settings page. The second tab only recolors the labels and leaves the fragment switch
     * to the adapter.
     */
    class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tab_rb_a:
                    Log.d(TAG,"---->>sport");
                    tab_rb_a.setTextColor(Color.parseColor("#dd4950"));
                    tab_rb_b.setTextColor(Color.parseColor("#A6A8AB"));
                    tab_rb_c.setTextColor(Color.parseColor("#A6A8AB"));
                    // An empty dateType matches no branch in onCreate, so the new instance shows
                    // the default sports page. Calling finish() keeps this instance from staying
                    // underneath it.
                    Intent mIntent = new Intent(MainActivity.this,
                            MainActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("dateType", "");
                    mIntent.putExtras(bundle);
                    startActivity(mIntent);
                    finish();
                    // Called right after startActivity and finish so the transition uses these
                    // slide animations instead of the default one.
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                    break;
                case R.id.tab_rb_b:
                    Log.d(TAG,"---->>reminds");
                    tab_rb_b.setTextColor(Color.parseColor("#dd4950"));
                    tab_rb_a.setTextColor(Color.parseColor("#A6A8AB"));
                    tab_rb_c.setTextColor(Color.parseColor("#A6A8AB"));
                    break;
                case R.id.tab_rb_c:
                    Log.d(TAG,"---->>setting");
                    tab_rb_c.setTextColor(Color.parseColor("#dd4950"));
                    tab_rb_a.setTextColor(Color.parseColor("#A6A8AB"));
                    // Relaunches with "settings_item_key", which onCreate maps to the settings
                    // fragment with the third tab checked.
                    Intent mIntent2 = new Intent(MainActivity.this,
                            MainActivity.class);
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("dateType", "settings_item_key");
                    mIntent2.putExtras(bundle2);
                    startActivity(mIntent2);
                    finish();
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for the back key tells the system the event was handled, so the default
        // back behaviour (finishing this activity) does not run.
        boolean bResult = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The post-increment makes the switch see the old count. Trace: the first press sees
            // 0, shows the toast, schedules a reset and leaves the count at 1. A second press
            // within 1000 ms sees 1 and exits. If the timer fires first, the count is back to 0
            // and the cycle restarts.
            switch (keyBackClickCount++) {
                case 0:
                    Toast.makeText(this, getResources().getString(R.string.press_again_exit),
                            Toast.LENGTH_SHORT).show();
                    final Timer timer = new Timer();
                    // The reset runs on the Timer's own thread, not the UI thread, so the counter
                    // is volatile. Each first press makes a Timer, which ends after its reset.
                    timer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            keyBackClickCount = 0;
                            timer.cancel();
                        }
                    }, 1000);
                    break;
                case 1:
                    // Finishes all activities held by AppManager, then this one. System.exit(0)
                    // then ends the whole process, so the break after it is never reached in
                    // practice.
                    AppManager.finishAllActivity();
                    finish();
                    System.exit(0);
                    break;
                default:
                    break;
            }
        } else {
            // Keys other than back go to the default FragmentActivity handling, and its result is
            // returned unchanged.
            bResult = super.onKeyDown(keyCode, event);
        }
        return bResult;
    }

    /**
     * These fields are assigned in onCreate before any listener is attached, so the click and
     * adapter callbacks always see non-null buttons.
     */
    RadioButton tab_rb_a, tab_rb_b, tab_rb_c;

    /**
     * Callback for fragments or views that need raw touch events seen by the activity before
     * normal view dispatch.
     */
    public interface MyTouchListener {
        public void onTouchEvent(MotionEvent event);
    }

    // 保存MyTouchListener接口的列表
    private ArrayList<MyTouchListener> myTouchListeners = new ArrayList<MyTouchListener>();

    /**
     * 注册触摸事件监听器
     */
    public void registerMyTouchListener(MyTouchListener listener) {
        // ArrayList.add does not check for duplicates. A listener registered twice receives each
        // event twice, and one unregister call removes only one of its entries.
        myTouchListeners.add(listener);
    }

    /**
     * 取消注册触摸事件监听器
     */
    public void unRegisterMyTouchListener(MyTouchListener listener) {
        // Removes the first entry equal to the given listener; nothing happens if it was never
        // registered.
        myTouchListeners.remove(listener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Listeners run before super.dispatchTouchEvent, so they see every event, including ones a
        // child view later consumes; their results are ignored. The list is iterated directly, so
        // a listener must not register or unregister from inside its callback.
        for (MyTouchListener listener : myTouchListeners) {
            listener.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns to the settings page by relaunching with "settings_item_key" and finishing this
     * instance, using the same slide animation as the tab clicks.
     */
    public void btn_return_clicked(View view) {
        Intent mIntent = new Intent(this, MainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("dateType", "settings_item_key");
        mIntent.putExtras(bundle);
        startActivity(mIntent);
        finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    /**
     * Behaves exactly like btn_return_clicked apart from the log line: it relaunches into the
     * settings page and finishes this instance.
     */
    public void btn_return1_clicked(View view) {
        Log.d(TAG,">>>>>>>>>>>return1");
        Intent mIntent = new Intent(this, MainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("dateType", "settings_item_key");
        mIntent.putExtras(bundle);
        startActivity(mIntent);
        finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    @Override
    protected void onDestroy() {
        // Removes only this instance's entry, matching the single add made in onCreate, before the
        // superclass tears down the activity.
        if(AppManager.activityStack.contains(this)){
            AppManager.activityStack.remove(this);
        }
        super.onDestroy();
    }
}
