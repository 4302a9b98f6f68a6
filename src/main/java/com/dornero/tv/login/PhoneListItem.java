/*
 * A list row that switches between a focus drawable with brighter text and a dark translucent
 * background with dimmer text.
 */
package com.dornero.tv.login;

import android.content.Context;
import android.widget.TextView;

import com.dornero.tv.R;

public class PhoneListItem extends TextView {
	public PhoneListItem(Context context) {
		super(context);
	}

	public void setFocus(boolean focus) {
		if (focus) {
			setBackgroundResource(R.drawable.input_text_focus);
			setTextColor(0xccf1f1f1);
		} else {

			setTextColor(0x66f1f1f1);
			setBackgroundColor(0xe5000000);
		}

	}
}
