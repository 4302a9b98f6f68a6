/*
 * One row of the playlist channel list. It inflates its layout into itself, shows the channel name
 * and an optional update icon, and paints its own background when it is selected.
 */
package com.dornero.tv.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornero.tv.R;

public class ChannelItemView extends RelativeLayout {

    private TextView mChannelView;

    private ImageView mUpdateIconView;

    public ChannelItemView(Context context, String name, boolean isupdate) {
        super(context);
        initView(name, isupdate);
    }

    protected void initView(String name, boolean isupdate) {

        // attachToRoot is true, so the inflated views become children of this RelativeLayout and
        // can be looked up at once.
        LayoutInflater.from(getContext()).inflate(R.layout.playlist_channel_item_view, this, true);

        mChannelView = (TextView) findViewById(R.id.channel_name_view);
        mUpdateIconView = (ImageView) findViewById(R.id.channel_update_icon);

        setChannelUpdate(isupdate);
        setChannelName(name);
    }

    public void setChannelUpdate(boolean isupdate) {
        if (isupdate) {
            mUpdateIconView.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the hidden icon takes up no space in the row.
            mUpdateIconView.setVisibility(View.GONE);
        }
    }

    public void setChannelName(String name) {
        mChannelView.setText(name);
    }

    /**
     * A selected row uses the common_button_red color resource; an unselected row goes back to
     * transparent.
     */
    public void setChannelViewBgSelected(boolean selected) {
        if (selected) {
            setBackgroundColor(getContext().getResources().getColor(R.color.common_button_red));
        } else {
            setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
