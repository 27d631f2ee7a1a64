/*
 * Picks one of two banner views and controls which one is visible. At init, the
 * net.daum.adam.publisher view is kept only when the default time zone ID is Asia/Seoul; otherwise
 * the com.google.android.gms.ads view is loaded instead. Pause, resume and destroy go to both
 * singleton controllers. Messages on mAdHandler switch which view is shown.
 */
package betty.game.push;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import java.util.TimeZone;

import net.daum.adam.publisher.AdView;

public class AdControl {
	private static AdControl instance;
	private View mAdmobView;
	private View mAdfitView;

	public static AdControl getInstance() {
		if (instance == null)
			instance = new AdControl();
		return instance;
	}	
	
	void onPause() {
		AdfitControl.getInstance().onPause();		
		AdmobControl.getInstance().onPause();
	}
	
	void onResume() {
		AdfitControl.getInstance().onResume();
		AdmobControl.getInstance().onResume();
	}
	
	
	public final static int SHOW_ADMOB = 0;
	public final static int SHOW_ADFIT = 1;

	public void InitBanner(Activity activity, View adfit,
			View _admobView) {
		AdView ad = (AdView) adfit;
		TimeZone tz = TimeZone.getDefault();
		// The exact zone ID is compared, so other zones with the same UTC offset still take the
		// other banner.
		if (tz.getID().equals("Asia/Seoul")) {
			Log.i("timezone", "timezone is Asia/Seoul");
		} else {
			Log.i("timezone", "timezone is not Asia/Seoul");
			ad = null;
		}

		mAdfitView = ad;
		mAdmobView = _admobView;

		
		// Only one banner is loaded here. The other is initialised later only when a SHOW_ADMOB
		// message arrives.
		if (mAdfitView != null)
			AdfitControl.getInstance().InitBannerAdfit(mAdfitView);
		else
			AdmobControl.getInstance().InitBannerAdmob(mAdmobView);
	}

	public void Destroy() {
		AdfitControl.getInstance().Destroy();
		AdmobControl.getInstance().Destroy();
		// Removing pending messages stops a queued SHOW_ADMOB or SHOW_ADFIT from touching views
		// after they are set to null below.
		mAdHandler.removeCallbacksAndMessages(null);
		mAdfitView = null;
		mAdmobView = null;
	}

	private void ShowAdmobView() {
		if (mAdmobView != null) {
			mAdmobView.setVisibility(View.VISIBLE);
		}
		if (mAdfitView != null) {
			mAdfitView.setVisibility(View.INVISIBLE);
		}
	}

	private void ShowAdfitView() {
		if (mAdfitView != null) {
			mAdfitView.setVisibility(View.VISIBLE);
		}
		if (mAdmobView != null) {
			mAdmobView.setVisibility(View.INVISIBLE);
		}
	}
	
	Handler mAdHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	    	// SHOW_ADMOB loads the second banner before making it visible and hiding the first
	    	// one.
	    	if (msg.what==SHOW_ADMOB) {
	    		Log.i("AdControl","Adfit failed");
				AdmobControl.getInstance().InitBannerAdmob(mAdmobView);
				ShowAdmobView();
	    	}
	    	if (msg.what==SHOW_ADFIT){
	    		Log.i("AdControl","Adfit success");
				ShowAdfitView();
	    	}
	    }
	 };

}
