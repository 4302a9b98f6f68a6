package com.dornero.tv.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dornero.tv.R;
import com.dornero.tv.bean.PlayInfo;
import com.dornero.tv.channel.PlayListView;
import com.dornero.tv.channel.PlayStatus;
import com.dornero.tv.channel.PlayTimeManager;
import com.dornero.tv.loader.ImageLoader;
import com.dornero.tv.loader.ImageViewExtend;
import com.dornero.tv.util.Log;
import com.dornero.tv.util.ResourceUtils;
import com.dornero.tv.video.order.VideoOrderConnection;

import java.text.ParseException;
import java.util.Calendar;

/**
 * One list row for a PlayInfo: image, airing time, title, price, an action label, an update badge
 * and a "playing" marker.
 */
public class MerchandiseItemView extends RelativeLayout {
    private static final String TAG = "MerchandiseItemView";

    private ImageViewExtend    mImage;
    private ButtonTextView     mPlayStatus;
    private TextView           mPlayTime;
    private TextView           mName;
    private TextView           mPrice;
    private TextView           mButton;
    private ImageView          mUpdateIcon;

    public MerchandiseItemView(Context context) {
        this(context, null);
    }

    public MerchandiseItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors end here, so the layout is inflated and the child fields are set before any
     * other method can run.
     */
    public MerchandiseItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.playlist_merchandise_item, this);

        mImage          = (ImageViewExtend) findViewById(R.id.playbill_item_image);
        mPlayStatus     = (ButtonTextView) findViewById(R.id.playbill_item_status);
        mPlayTime       = (TextView) findViewById(R.id.playbill_item_time);
        mName           = (TextView) findViewById(R.id.playbill_item_name);
        mPrice          = (TextView) findViewById(R.id.playbill_item_price);
        mButton         = (TextView) findViewById(R.id.playbill_item_btn);

        Drawable drawable = ResourceUtils.getDrawableInSize(getContext(), R.drawable.playing_icon, R.dimen.playbill_playing_icon_size, R.dimen.playbill_playing_icon_size);
        mPlayStatus.setCompoundDrawables(drawable, null, null, null);
        mPlayStatus.setPadding(6, 0, 0, 0);//图片和文字之间的间隙
        mPlayStatus.setTextColor(getResources().getColor(R.color.play_status_color));
        
        mUpdateIcon     = (ImageView)findViewById(R.id.playbill_item_update_icon);
    }
    
    /**
     * Turns a begin time in PlayTimeManager.TIME_FORMAT into 今天, 明天 or 昨天, or into "month·day" for
     * other days. HH:mm is appended only when channelType is 1. If parsing fails, the input string
     * is returned unchanged.
     */
    private String transferMerDateStr(String oriStr, int channelType){
        String transferStr = oriStr;
        Calendar commodityCalendar = Calendar.getInstance();
        Calendar todayCalendar = Calendar.getInstance();
        
        try {
            commodityCalendar.setTime(PlayTimeManager.TIME_FORMAT.parse(oriStr));
            // Hour and minute are read here because clear() below discards them.
            String hourStr = String.format("%02d", commodityCalendar.get(Calendar.HOUR_OF_DAY));
            String minStr = String.format("%02d", commodityCalendar.get(Calendar.MINUTE));
            
            int tempYear = commodityCalendar.get(Calendar.YEAR);
            int tempMonth = commodityCalendar.get(Calendar.MONTH);
            int tempDate = commodityCalendar.get(Calendar.DATE);
            // Both calendars keep only year, month and date, so they sit at midnight and the
            // difference is in whole days. For example, 23:50 today against 00:10 tomorrow gives
            // 1, not 0.
            commodityCalendar.clear();
            commodityCalendar.set(Calendar.YEAR, tempYear);
            commodityCalendar.set(Calendar.MONTH, tempMonth);
            commodityCalendar.set(Calendar.DATE, tempDate);
            
            tempYear = todayCalendar.get(Calendar.YEAR);
            tempMonth = todayCalendar.get(Calendar.MONTH);
            tempDate = todayCalendar.get(Calendar.DATE);
            todayCalendar.clear();
            todayCalendar.set(Calendar.YEAR, tempYear);
            todayCalendar.set(Calendar.MONTH, tempMonth);
            todayCalendar.set(Calendar.DATE, tempDate);
            
            Log.d(TAG, "into transferMerDateStr " + commodityCalendar.toString() + " " + todayCalendar.toString()
                + " " + commodityCalendar.getTimeInMillis() + " " + todayCalendar.getTimeInMillis());
            
            int timeTo = (int)((commodityCalendar.getTimeInMillis() - todayCalendar.getTimeInMillis())/(1000 * 3600 * 24));
            
            switch(timeTo){
            case 0:
                transferStr = "今天";
                break;
                
            case 1:
                transferStr = "明天";
                break;
                
            case -1:
                transferStr = "昨天";
                break;
                
            default:
                // Calendar.MONTH is zero-based, so 1 is added. For example, 2 March becomes "3·2".
                transferStr = commodityCalendar.get(Calendar.MONTH) + 1
                    + "·" + commodityCalendar.get(Calendar.DATE);
            }
            
            if(channelType == 1){
                transferStr += "  " + hourStr + ":"+ minStr;
            }
            
        } catch (ParseException e) {           
            e.printStackTrace();
        }
        
        return transferStr;
    }

    public void updateUIByData(PlayInfo data, int channelType) {
        if(null != data) {
            String imgUrl = data.getImage_url();
            Log.d(TAG, "into updateUIByData " + data.getTitle() + " " + data.getBegin_time() + 
                " " + data.getPrice() + " " + data.getImage_url());
            
            if (!TextUtils.isEmpty(imgUrl)) {
                // The placeholder is set before the load starts, so a reused row never keeps the
                // previous item's image while the new one loads.
                mImage.setImageResource(R.drawable.product_bg);
                ImageLoader.getInstance().loadImage(imgUrl, mImage);
            } else {
                mImage.setImageResource(R.drawable.product_bg);
                mImage.setBackgroundColor(getContext().getResources().getColor(R.color.product_item_bg));
            }

            // When the begin time or title is empty, that view keeps whatever text it already had.
            if (!TextUtils.isEmpty(data.getBegin_time())) {
                String transferStr = transferMerDateStr(data.getBegin_time(), channelType);
                mPlayTime.setText(transferStr);
            }
            

            if (!TextUtils.isEmpty(data.getTitle())) {
                mName.setText(data.getTitle());
            }

            // A negative price leaves the price text as it was. A price of zero is still shown.
            if (data.getPrice() >= 0) {
                String price = String.format(getContext().getString(R.string.merchandise_price), data.getPrice());
                mPrice.setText(price);
            }
            
            Log.d(TAG, "into updateUIByData " + data.getBegin_time()
                + " " + data.getCommodity_code() + " " + PlayListView.getInstance().getmCrtSelectChannelIndex());

            // If an order exists for this begin time, commodity code and current channel id, the
            // status of the passed PlayInfo is changed to 6. The check is skipped when there is no
            // current channel.
            if(PlayListView.getInstance().getCurrentChannel() != null 
                && VideoOrderConnection.getConnection().isOrderExist(data.getBegin_time(), data.getCommodity_code(),
                    PlayListView.getInstance().getCurrentChannel().getId())){
                
                Log.d(TAG, "into updateUIByData isOrderExist");
                
                data.setStatus(PlayStatus.PLAY_ORDERED);
            }

            // Status codes map to labels: 2 reserve, 1 and 4 live, 3 replay, 5 on demand, 6
            // reserved. Any other value shows 播放.
            switch (data.getStatus()) {
                case PlayStatus.PLAY_ORDER:
                    mButton.setText("预约");
                    break;
                case PlayStatus.PLAY_LIVE:
                case PlayStatus.PLAY_VOD_PLAYING://等同于正播
                    mButton.setText("正播");
                    break;
                case PlayStatus.PLAY_BACK:
                    mButton.setText("回看");
                    break;
                case PlayStatus.PLAY_VOD:
                    mButton.setText("点播");
                    break;
                case PlayStatus.PLAY_ORDERED:
                    mButton.setText("已预约");
                    break;
                case 0:
                default:
                    mButton.setText("播放");
                    break;
            }
            
            // The badge shows only when the item is flagged as updated and also has a clip code.
            if(data.getIsUpdate() && !TextUtils.isEmpty(data.getClip_code())){
                mUpdateIcon.setVisibility(View.VISIBLE);
            }
            else{
                mUpdateIcon.setVisibility(View.GONE);
            }

            // Every bind hides the playing marker, so setIsPlayingStatus must be called after
            // updateUIByData.
            mPlayStatus.setVisibility(View.GONE);
        }
    }
    
    public void setIsPlayingStatus(boolean bPlaying){
        if(bPlaying){
            mPlayStatus.setVisibility(View.VISIBLE);
        }
        else{
            mPlayStatus.setVisibility(View.GONE);
        }
    }
    
    /**
     * Only 2 (cancelled) and 6 (reserved) have an effect. Each changes the label and shows a
     * toast. Other values are ignored.
     */
    public void setOrderStatus(int orderStatus){
        if(PlayStatus.PLAY_ORDER == orderStatus){
            mButton.setText("预约");
            Toast.makeText(getContext(), "已取消预约", Toast.LENGTH_SHORT).show();
        }
        else if(PlayStatus.PLAY_ORDERED == orderStatus){
            mButton.setText("已预约");
            Toast.makeText(getContext(), "预约成功，开播时会提醒您观看", Toast.LENGTH_SHORT).show();
        }
    }
    
    public void setISUpdateIconVisible(boolean bVisible){
        if(bVisible){
            mUpdateIcon.setVisibility(View.VISIBLE);
        }
        else{
            mUpdateIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        Log.i("#", "MerchandiseItemView setSelected: " + selected);
        super.setSelected(selected);
        if(selected){
            requestFocus();
        }
       
        mPlayTime.setSelected(selected);
        mName.setSelected(selected);
        mPrice.setSelected(selected);
        mButton.setSelected(selected);
    }
}
