package cn.selnorex.ledong.UI;

import android.widget.PopupWindow;

/** The birthday popup the profile keeps a field of; the profile picks the date with a DatePickerDialog. */
public class BirthdayWheelPopupWindow extends PopupWindow
{
}
