/*
 * Holds one Google ads banner after InitBannerAdmob casts and loads it, and passes pause, resume
 * and destroy to it while it is set.
 */
package betty.game.push;

import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AdmobControl {
	private static AdmobControl instance;	
	
	public static AdmobControl getInstance() {
		if (instance == null)
			instance = new AdmobControl();
		return instance;
	}	

	public void Destroy() {
		if ( adView != null)
			adView.destroy();
		adView = null;
	}	
	
	void onPause() {
		if ( adView != null)
			adView.pause();
	}
	
	void onResume() {
		if ( adView != null)
			adView.resume();
	}
		
	private AdView adView = null;
	/**
	 * The view must be a com.google.android.gms.ads AdView, or the cast throws; a plain request
	 * with no options is loaded.
	 */
	public void InitBannerAdmob( View _view) {
		adView = (AdView) _view;
    	
        AdRequest adRequest = new AdRequest.Builder()  
        .build();
		
		adView.loadAd(adRequest);
	}	
}
