package com.dornero.tv.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * One line of the upgrade notes, added in code to the notes column of the upgrade page.
 */
public class UpgradeItemView extends TextView {

    public UpgradeItemView(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        setLineSpacing(0, 1.2f);
    }
}
