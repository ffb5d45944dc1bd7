/*
 * Shows the app's help screen as a fragment inside a host activity. It loads a raw properties
 * resource for support links, shows the app version and the bound device's D/N, and hands the two
 * link rows, the about-us row and the support button to one ClickListener. The link rows open
 * ShowWebActivity with a URL from the properties, falling back to built-in defaults. The about-us
 * row and btn_return_clicked restart MainActivity with a dateType extra and finish the host, and
 * the support button opens a send chooser. The view is inflated once and cached in rootView. The
 * battery receiver is registered on the host activity between onResume and onPause.
 */
package cn.selnorex.ledong.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apps.utils.ConfigHelper;
import apps.utils.PropertiesUtil;

import cn.peldadex.ledong.activity.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Properties;

public class HelpActivity extends Fragment
{

	private static final String TAG = "HelpActivity";
	/**
	 * Cached so that later onCreateView calls return the same view instead of inflating and wiring
	 * it again.
	 */
	private View rootView = null;

	private RelativeLayout rl_question;
	private RelativeLayout rl_service;
	private RelativeLayout layout_about_us;
	
	private Button btn_contact_support;
	private Intent mIntent;
	private Bundle bundle;
	/**
	 * Written by MyPageChangeListener each time a page is selected.
	 */
	private int currentItem = 0;

	private ViewPager viewPager; 
	private List<View> dots; 
	private List<ImageView> imageViews; 

	private String[] titles; //图片的描述 
	private int[] imageResId;

	private TextView tv_title;
	private TextView top_title_time;
	private TextView top_title_battery;
	private TextView tv_SN;	//DN 
	private PropertiesUtil pu;
	/**
	 * Loaded once in initView and read by every link and email lookup in ClickListener.
	 */
	private Properties props;

	//广播接收电量、时间变化
	private BroadcastReceiver mBatteryInfoReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action))
			{
				int level = intent.getIntExtra("level",0);
				int scale = intent.getIntExtra("scale",100);
				// Integer percentage, truncated: level 45 of scale 50 gives 4500 / 50 = 90. The
				// default scale of 100 applies only when the extra is absent.
				int mCurrentPower = (level *100) / scale;
				Log.d(TAG,"===电量："+mCurrentPower+"%");
				top_title_battery.setText(mCurrentPower+"%");

				//获取手机系统时间
				SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm");
				String date = sDateFormat.format(new Date());
				top_title_time.setText(date);
			}
		}
	};

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Only the first call inflates, so initView and setListeners run once per fragment
		// instance.
		if (rootView == null)
		{
			rootView = inflater.inflate(R.layout.help_view2, container, false);
			initView();
			setListeners();

		}

		return rootView;
	}

	/**
	 * 初始化view
	 */
	private void initView()
	{
		//读取服务器配置
		pu = new PropertiesUtil();
		// Must finish before any click is handled, because ClickListener reads props directly.
		pu.initResRawPropFile(getActivity(),R.raw.server);
		props = pu.getPropsObj();
		
		
		((TextView)rootView.findViewById(R.id.title)).setText(R.string.about_app);
		top_title_time = (TextView)rootView.findViewById(R.id.top_title_time);
		top_title_battery = (TextView)rootView.findViewById(R.id.top_title_battery);

		tv_SN = (TextView)rootView.findViewById(R.id.tv_Deivice_SN);
				
		rl_question = (RelativeLayout)rootView.findViewById(R.id.layout_frequently_asked_questions);
		rl_service = (RelativeLayout)rootView.findViewById(R.id.layout_terms_service);
		layout_about_us = (RelativeLayout)rootView.findViewById(R.id.layout_about_us);
		btn_contact_support = (Button)rootView.findViewById(R.id.btn_contact_support);
		
		//显示应用版本
		TextView textview_app_ver = (TextView)rootView.findViewById(R.id.zefit_version_title);
		// Shown when the package lookup throws NameNotFoundException.
		String mAppVersion = "1.0";
		try
		{
			mAppVersion = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e1)
		{
			e1.printStackTrace();
		}
		textview_app_ver.setText(getResources().getString(R.string.zefit_version)+mAppVersion);
		
		//显示当前连接设备的SN
		String Sn = (String) ConfigHelper.getSharePref(getActivity(), "setting", "CURRENT_BIND_ID_ITEM", 1);
        // Only a value of exactly 20 characters is shown after the label; any other length leaves
        // just "D/N:".
        if(Sn.length() == 20){
        	tv_SN.setText("D/N:"+Sn);
        }else{
        	tv_SN.setText("D/N:");
        }
        

	}
	
	/**
	 * 为按钮增加监听器
	 */
	public void setListeners()
	{
		//频繁提问
		rl_question.setOnClickListener(new ClickListener());
		//服务条款
		rl_service.setOnClickListener(new ClickListener());
		//关于我们
		layout_about_us.setOnClickListener(new ClickListener());
		//联系我们
		btn_contact_support.setOnClickListener(new ClickListener());
	}
	
	/**
	 * 返回
	 */
	public void btn_return_clicked(View v)
	{
		// Goes back by starting MainActivity with dateType "settings_item_key" and finishing the
		// host; the slide animation is set after finish so that it applies to this transition.
		Intent mIntent = new Intent(getActivity(),MainActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("dateType", "settings_item_key");
		mIntent.putExtras(bundle);
		getActivity().startActivity(mIntent);
		getActivity().finish();
		getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	/**
	 * 监听实现
	 */
	class ClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			//频繁提问
			case R.id.layout_frequently_asked_questions:
				// The second argument is the default used when the key is missing from the
				// properties.
				String LoadingUrl = props.getProperty("server.questions.address","http://www.vendor.example/support/");
				Log.d(TAG, "请求地址："+LoadingUrl);
				mIntent = new Intent();
				mIntent.setClass(getActivity(), ShowWebActivity.class);
	            bundle = new Bundle();
	            bundle.putString("loadingUrl",LoadingUrl);
	            mIntent.putExtras(bundle);
	            startActivity(mIntent);
	            break;
	            
			//服务条例
			case R.id.layout_terms_service:
				String LoadingUrl2 = props.getProperty("server.terms.service.address","http://www.vendor.example/credits-legal-mentions/");
				Log.d(TAG, "请求地址："+LoadingUrl2);
				mIntent = new Intent();
				mIntent.setClass(getActivity(), ShowWebActivity.class);
	            bundle = new Bundle();
	            bundle.putString("loadingUrl",LoadingUrl2);
	            mIntent.putExtras(bundle);
	            startActivity(mIntent);	            
	            break;
	            
			//关于我们
			case R.id.layout_about_us:
				// Same steps as btn_return_clicked; only the dateType value passed to MainActivity
				// differs.
				mIntent = new Intent(getActivity(),MainActivity.class);
				bundle = new Bundle();
				bundle.putString("dateType", "settings_about_us_item_key");
				mIntent.putExtras(bundle);
				getActivity().startActivity(mIntent);
				getActivity().finish();
				getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				break;
				
			//联系我们
			case R.id.btn_contact_support:
				String sEmail = props.getProperty("server.support.email","support@vendor.example");
				// The one configured address fills both the To and CC fields.
				String[] email = {sEmail};
                Intent intent = new Intent(Intent.ACTION_SEND); 
                // The chooser lists apps that accept this MIME type; its title, the subject and
                // the body are all empty.
                intent.setType("application/octet-stream"); 
                intent.putExtra(Intent.EXTRA_EMAIL, email);		//发送到哪
                //抄送给谁
                intent.putExtra(Intent.EXTRA_CC, email);
                intent.putExtra(Intent.EXTRA_SUBJECT, "");
                intent.putExtra(Intent.EXTRA_TEXT, "");
                startActivity(Intent.createChooser(intent, ""));  
				break;
			default:
				break;
			}
		}
	}

	
    /**
     * Pager adapter whose pages are the ImageViews themselves. getCount uses imageResId, while
     * instantiateItem and destroyItem index imageViews, so both need the same length.
     * isViewFromObject compares by identity because each page object is its own view, and
     * saveState returns null, so no pager state is kept.
     */
    private class MyAdapter extends PagerAdapter { 

		@Override 
		public int getCount() { 
			return imageResId.length; 
		} 
		@Override 
		public boolean isViewFromObject(View view, Object object) { 
			return view == object; 
		} 
		@Override 
		public void startUpdate(View container) { 
		} 
		@Override 
		public Object instantiateItem(View container, int position) { 
			((ViewPager)container).addView(imageViews.get(position)); 
			return imageViews.get(position); 
		} 
		@Override 
		public void destroyItem(View container, int position, Object object) { 
			((ViewPager)container).removeView((View)object); 
		} 
		@Override 
		public void finishUpdate(View container) { 
		} 
		@Override 
		public Parcelable saveState() { 
			return null; 
		} 
		@Override 
		public void restoreState(Parcelable state, ClassLoader loader) { 		
		} 
    }
    
	/**
	 * Moves the focused dot and the title to the selected page. oldPosition remembers the
	 * previously focused dot, so each selection changes only two dots. titles and dots need an
	 * entry for every page index.
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener { 

		private int oldPosition = 0;   
		/** 
		* This method will be invoked when a new page becomes selected. position: Position index of the new selected page. 
		*/ 
		@Override
		public void onPageSelected(int position) { 
			currentItem = position; 
			tv_title.setText(titles[position]); 
			dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal); 
			dots.get(position).setBackgroundResource(R.drawable.dot_focused); 
			oldPosition = position; 
		} 

		@Override
		public void onPageScrollStateChanged(int state) { 

		} 
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { 

		} 
	} 

    @Override
	public void onPause()
	{
		// Removed from the same host activity it was registered on in onResume, which keeps the
		// two calls paired across pause and resume.
		getActivity().unregisterReceiver(mBatteryInfoReceiver);
		super.onPause();
	}

	@Override
	public void onResume()
	{
		getActivity().registerReceiver(mBatteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		super.onResume();
	}

}
