/*
 * Switches the visible fragment in one container whenever a radio button in the group is checked.
 * The constructor adds the first fragment at once, which is why currentTab starts at 0. Each later
 * check maps the button's child position to the fragment list and runs one hide/show transaction.
 * A fragment that was already added is only shown again, so its view and state persist between
 * switches.
 */
package cn.selnorex.ledong.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import java.util.List;

/**
 * Shows one of the tab fragments in the container: the first at the start, then the one whose
 * radio button is checked, and tells the extra listener which index it switched to.
 */
public class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener
{
	public interface OnRgsExtraCheckedChangedListener
	{
		void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index);
	}

	private final List<Fragment> fragments;
	private final RadioGroup rgs;
	private final FragmentActivity fragmentActivity;
	private final int fragmentContentId;
	/**
	 * Index of the fragment now visible; showTab hides this one before it shows the next.
	 */
	private int currentTab = 0;
	private OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener;

	public FragmentTabAdapter(FragmentActivity fragmentActivity, List<Fragment> fragments, int fragmentContentId,
			RadioGroup rgs)
	{
		this.fragments = fragments;
		this.rgs = rgs;
		this.fragmentActivity = fragmentActivity;
		this.fragmentContentId = fragmentContentId;
		fragmentActivity.getSupportFragmentManager().beginTransaction().add(fragmentContentId, fragments.get(0))
				.commit();
		rgs.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId)
	{
		for (int i = 0; i < rgs.getChildCount(); i++)
		{
			// A button's child position is its fragment index; buttons past the end of the list
			// switch nothing and fire no callback.
			if (rgs.getChildAt(i).getId() == checkedId && i < fragments.size())
			{
				showTab(i);
				if (onRgsExtraCheckedChangedListener != null)
				{
					onRgsExtraCheckedChangedListener.OnRgsExtraCheckedChanged(radioGroup, checkedId, i);
				}
				return;
			}
		}
	}

	private void showTab(int index)
	{
		Fragment fragment = fragments.get(index);
		FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
		ft.hide(fragments.get(currentTab));
		if (fragment.isAdded())
		{
			ft.show(fragment);
		}
		else
		{
			// A fragment is added only on its first selection, then kept and hidden rather than
			// removed.
			ft.add(fragmentContentId, fragment);
		}
		ft.commit();
		currentTab = index;
	}

	public int getCurrentTab()
	{
		return currentTab;
	}

	public void setOnRgsExtraCheckedChangedListener(OnRgsExtraCheckedChangedListener listener)
	{
		this.onRgsExtraCheckedChangedListener = listener;
	}
}
