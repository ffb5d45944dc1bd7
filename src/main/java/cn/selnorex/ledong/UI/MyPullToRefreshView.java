package cn.selnorex.ledong.UI;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

/** The overview's pull-to-refresh scroll view, inflated from its layout. */
public class MyPullToRefreshView extends PullToRefreshScrollView
{
	public MyPullToRefreshView(Context context)
	{
		super(context);
	}

	/**
	 * Layout inflation calls this constructor; without it the view cannot be created from XML.
	 */
	public MyPullToRefreshView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
