/*
 * Shows a fixed list of localized country names and marks one with a tick, persisting the chosen
 * row index under "country_position_key" in the "setting" preferences. onCreate runs init, which
 * loads the stored index, before getData builds the rows, because getData places the tick from
 * that index. A click reloads the stored index, clears the old tick, shows the new one and saves
 * the clicked position. While resumed, a battery broadcast receiver refreshes the header's battery
 * percentage and clock.
 */
package cn.selnorex.ledong.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import apps.utils.ConfigHelper;

import cn.peldadex.ledong.activity.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择国家
 */
public class CountryActivity extends Activity {
	private final String TAG = getClass().getName();
	private ListView lv;
	private TextView tv_title;
	private TextView top_title_time;
	private TextView top_title_battery;
	private SimpleAdapter adapter;
	/**
	 * Row maps backing the adapter; clicks read and edit them by list position.
	 */
	List<Map<String, Object>> list =  null;
	private String[] strs = null;
	/**
	 * 最后一个点击的国家在列表中的位置
	 */
	public  int lastPosition = -1;
	/**
	 * Tick image of the row clicked most recently in this activity, hidden when another row is
	 * chosen.
	 */
	public ImageView lastSelectView = null;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.country_view);
		findView();
		init();
		adapter = new SimpleAdapter(this,
				getData(), R.layout.country_item_view,
				new String[] { "ItemTitle", "ItemImage" }, new int[] {
						R.id.ItemTitle, R.id.ItemImage });
		lv.setAdapter(adapter);
		// Scrolls the stored row to the top of the list.
		lv.setSelectionFromTop(lastPosition, 0);
		setListeners();
	}

	private void findView() {
		tv_title = (TextView) findViewById(R.id.title);
		lv = (ListView) findViewById(R.id.lv_country);
		top_title_time = (TextView) findViewById(R.id.top_title_time);
		top_title_battery = (TextView)  findViewById(R.id.top_title_battery);
	}
	
	
	private List<Map<String, Object>> getData() {
		list = new ArrayList<Map<String, Object>>();
		String[] objs = new String[]{
				getString(R.string.argentina),  		 //- 阿根廷
				getString(R.string.australia), 			 //- 澳大利亚
				getString(R.string.belgium), 			 //- 比利时
				getString(R.string.brazil), 			 //- 巴西
				getString(R.string.canada), 			 //- 加拿大
				getString(R.string.chile),  			 //- 智利
				getString(R.string.china),  			 //- 中国
				getString(R.string.colombia),			 //- 哥伦比亚
				getString(R.string.costa_rica), 	     //- 哥斯达黎加
				getString(R.string.deutschland),  		 //- 德国
				getString(R.string.denmark),   			//- 丹麦
				getString(R.string.ecuador),   			//- 厄瓜多尔
				getString(R.string.espana),     			//- 西班牙
				getString(R.string.france), 				//- 法国
				getString(R.string.greece),  			//- 希腊
				getString(R.string.guatemala), 			//- 危地马拉
				getString(R.string.hong_kong),   			//- 香港
				getString(R.string.italy),   			//- 意大利
				getString(R.string.japan),   	 	   	//- 日本
				getString(R.string.korea), 			//- 韩国
				getString(R.string.luxembourg),  			//- 卢森堡
				getString(R.string.mexico), 			//- 墨西哥
				getString(R.string.netherlands),	  			//- 荷兰
				getString(R.string.new_zealand),   			//- 新西兰
				getString(R.string.panama),  			//- 巴拿马
				getString(R.string.paraguay),    	 			//- 巴拉圭
				getString(R.string.peru),  			//- 秘鲁
				getString(R.string.philippines),    			//- 菲律宾
				getString(R.string.puerto_rico),   		 			//- 波多黎各
				getString(R.string.russia),     			//- 俄罗斯
				getString(R.string.singapore),   			//- 新加坡
				getString(R.string.switzerland), 			 //- 瑞士
				getString(R.string.thailand),    	     			//- 泰国
				getString(R.string.turkey),    			//- 土耳其
				getString(R.string.unied_kingdom),    			//- 英国
				getString(R.string.united_states),     			//- 美国
				getString(R.string.venezuela),   			//- 委内瑞拉
		};
		for (int i = 0; i < objs.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("ItemTitle", objs[i]);
			// The stored country's row shows the tick; every other row an empty image.
			if (lastPosition == i) {
				map.put("ItemImage", R.drawable.advanced_select);
			}else{
				map.put("ItemImage", "");
			}
			list.add(map);
		}
		return list;
	}
	
	@Override
	protected void onPause() {
		unregisterReceiver(mBatteryInfoReceiver);
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Registration here pairs with the unregistration in onPause, so the header updates only
		// while the activity is in the foreground.
		registerReceiver(mBatteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		super.onResume();
	}
	
	
	/**
	 *  初始化各控件
	 */
	public void init() {
		tv_title.setText(getString(R.string.country));
		//从首选项取出已选定的国家位置
		lastPosition = (int) ConfigHelper.getSharePref(this,"setting","country_position_key", 2);
	}

	/**
	 *  为控件进行监听
	 */
	public void setListeners() {
		lv.setOnItemClickListener(mClickEvent);
	}

	
	public AdapterView.OnItemClickListener mClickEvent = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	Log.d(TAG,"----position:" + position);
        	Log.d(TAG,"----id:" + id);
        	String ItemTitle = (String) list.get(position).get("ItemTitle");
        	Log.i(TAG, "ItemTitle:" + ItemTitle);
        	// Rereads the stored index so the tick cleared below is the one last saved.
        	lastPosition = (int) ConfigHelper.getSharePref(CountryActivity.this,"setting","country_position_key", 2);
        	ImageView imageView = (ImageView)view.findViewById(R.id.ItemImage);
        	// Clicking the already stored row skips clearing and only shows its tick again.
        	if(position == lastPosition){
        	}else{
        		if(lastSelectView != null){
        			lastSelectView.setVisibility(View.GONE);
        		}
        		// The tick the list was built with goes too.
        		if(lastPosition >= 0) list.get(lastPosition).put("ItemImage", "");
        	}
			// Marks the clicked row's own view directly, without waiting for the adapter to rebind
			// it.
			imageView.setVisibility(View.VISIBLE);
    		imageView.setBackgroundResource(R.drawable.advanced_select);
        	lastSelectView = imageView;
        	lastPosition = position;	//设置当前为最后一个点击项
        	// Saves the clicked position, so the next init or click starts from it.
        	ConfigHelper.setSharePref(CountryActivity.this,"setting","country_position_key", position);
      		adapter.notifyDataSetChanged();
      		adapter.notifyDataSetInvalidated();
        }
    };
    
    public void btn_return_clicked(View v) {
		finish();
	}
	
	private BroadcastReceiver mBatteryInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				int level = intent.getIntExtra("level", 0);
				int scale = intent.getIntExtra("scale", 100);
				// Level is scaled to a percentage, e.g. level 45 of scale 50 gives 90%.
				int percentage = (level * 100) / scale;
				Log.d(TAG,"===电量："+percentage+"%"+"");
				top_title_battery.setText(percentage+"%");
				// The clock text is refreshed only when a battery broadcast arrives.
				SimpleDateFormat sDateFormat=new SimpleDateFormat("HH:mm");
				String date=sDateFormat.format(new Date());
				top_title_time.setText(date);
			}
		}
	};
}
