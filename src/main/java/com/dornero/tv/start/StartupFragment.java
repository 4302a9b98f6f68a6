/*
 * Startup screen: it inflates the startup layout, shows the version name, and sets the background
 * from the cached startup image URL or the loading drawable. It then builds the startup request
 * from the install channel, package name, version name and version code and sends it through a
 * Loader with a StartupCallback reporting to MainActivity. The fragment is also the ImageBase
 * target: the image tag lives on the root view and the bitmap becomes the background on the UI
 * thread.
 */
package com.dornero.tv.start;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.widget.TextView;

import com.dornero.tv.MainActivity;
import com.dornero.tv.MarketApplication;
import com.dornero.tv.R;
import com.dornero.tv.framework.BestvActivity;
import com.dornero.tv.framework.BestvFragment;
import com.dornero.tv.loader.ImageBase;
import com.dornero.tv.loader.ImageLoader;
import com.dornero.tv.loader.Loader;
import com.dornero.tv.util.ApkUtils;
import com.dornero.tv.util.Log;
import com.dornero.tv.util.MarketShareData;

public class StartupFragment extends BestvFragment implements ImageBase{
	
	private final String TAG = "StartupFragment";

	public StartupFragment(BestvActivity parent) {
		super(parent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		setContentView(R.layout.startup_view);
		
		// This must be assigned before createLoadingView, which writes the version text into it.
		versionTextView = (TextView)findViewById(R.id.version_textview);
		
		createLoadingView();
	}
	
	private void createLoadingView() {
		versionTextView.setText("V " + ApkUtils.getAppVersionName(MarketApplication.getInstance()));

		String defaultImgPath = MarketShareData.getStartupImage();
		Log.d("DebugA", "defaultImgPath="+defaultImgPath);
		if(TextUtils.isEmpty(defaultImgPath)){
			mView.setBackgroundResource(R.drawable.loading);
		}else{


			// The fragment is the load target, so the bitmap arrives later through setImage.
			ImageLoader.getInstance().loadImage(defaultImgPath, this);
		}

		//启动请求服务器
		StartupCallback callback = new StartupCallback();
		callback.setListener(MainActivity.getInstance());
		// The channel is worked out once with ApkUtils and then cached in MarketShareData, so
		// later launches reuse the stored value.
		String installChannel = MarketShareData.getInstallChannel();
		if(TextUtils.isEmpty(installChannel)){
			installChannel = ApkUtils.getInstallChannel();
			MarketShareData.putInstallChannel(installChannel);
		}
		// The query sends the store channel, package name, version name and version code as the
		// server's inputs.
		String url = String.format("https://api.tvshop.example/ess-service/api/v1/startup?store=%s&appName=%s&appVerName=%s&appVerCode=%s", installChannel,
				MainActivity.getInstance().getPackageName(),ApkUtils.getAppVersionName(MainActivity.getInstance()),
				ApkUtils.getAppVersionCode(MainActivity.getInstance()));
		Log.d(TAG, "into request startup info "+url);
		Loader loader = new Loader(callback);
		loader.load(url);
	}




	private TextView versionTextView;


	@Override
	public void setImageTag(Object tag) {
		// The tag is kept on the root view rather than in a field, so getImageTag reads it back
		// from there.
		mView.setTag(tag);

	}

	@Override
	public Object getImageTag() {
		return mView.getTag();
	}

	@Override
	public void setImage(final Bitmap bm) {
		if(mContext!= null && mContext instanceof Activity){
			// The bitmap is applied through runOnUiThread because view changes must run on the UI
			// thread.
			mContext.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mView.setBackgroundDrawable(new BitmapDrawable(bm));
				}
			});
		}
	}
}
