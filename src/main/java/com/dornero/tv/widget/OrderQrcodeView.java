package com.dornero.tv.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.Toast;

import com.dornero.tv.R;
import com.dornero.tv.channel.PlayTimeManager;
import com.dornero.tv.framework.BestvActivity;
import com.dornero.tv.framework.BestvFragment;
import com.dornero.tv.util.Log;
import com.dornero.tv.util.UriTo2D;

/**
 * 显示当前播放商品订购链接的二维码。
 * */
public class OrderQrcodeView extends BestvFragment {
    private static final String TAG = "BestvFragment"; 
	/** 显示二维码的ImageView */
	private ImageView buyInPhoneQrCodeView;
	
	public OrderQrcodeView(BestvActivity mainView) {
        super(mainView);
	}
	
	@Override
    protected void onCreate() {
        setContentView(R.layout.order_qrcode);
        buyInPhoneQrCodeView = (ImageView)findViewById(R.id.qrcode_img_view);
    }
	
	/**
	 * Renders the link as a QR bitmap with the qrcode_icon logo in the centre. Width and height
	 * both use qrcode_paying_image_width.
	 */
	private void freshQrData(String qrImgUrl ) {
    	
    	BitmapFactory.Options opts= new BitmapFactory.Options();
    	opts.outWidth = getActivity().getResources().getDimensionPixelSize(R.dimen.qrcode_icon_width);
    	opts.outHeight = getActivity().getResources().getDimensionPixelSize(R.dimen.qrcode_icon_width);
    	opts.inJustDecodeBounds=false;
    	// 读入中间的Logo
    	Bitmap logoBitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.qrcode_icon,opts);
    	Bitmap imgCodeBitmap = UriTo2D.createImage(qrImgUrl, logoBitmap, 
    	        getActivity().getResources().getDimensionPixelSize(R.dimen.qrcode_paying_image_width), 
    	        getActivity().getResources().getDimensionPixelSize(R.dimen.qrcode_paying_image_width),
    	        getActivity().getResources().getDimensionPixelSize(R.dimen.input_key_top_margin));
    	buyInPhoneQrCodeView.setImageBitmap(imgCodeBitmap);
    	Log.d("hl","into freshQrData");
    }

	@Override
	public boolean handleKeyEvent(int keyCode) {
		
		switch (keyCode) {
	        case KeyEvent.KEYCODE_BACK:
	            detachView();
	            break;
            default:
                break;
		}
		// Every key is consumed, but only back closes the view.
		return true;
	}

	
	@Override
    public void show() {		
	    // When there is no current merchandise, nothing happens. The view is shown only for a
	    // non-empty link. Otherwise a toast says the item can only be ordered by phone, and the
	    // view stays hidden.
	    if(PlayTimeManager.getInstance().getMCrtPlayingMer()!= null){
	        String qrImgUrl = PlayTimeManager.getInstance().getMCrtPlayingMer().getLink_url();
	        if(!TextUtils.isEmpty(qrImgUrl)){
	            Log.d(TAG, "into show getLink_url is " + qrImgUrl);
	            // show() runs before the bitmap is set into the image view.
	            super.show();
	            freshQrData(qrImgUrl);
	        }
	        else{
	            Log.d(TAG, "into show getLink_url is null");
	            Toast.makeText(getActivity(), "本商品仅支持电话订购", Toast.LENGTH_SHORT).show();
	        }
	    }
	}
}
