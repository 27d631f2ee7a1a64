package betty.game.push;

import android.view.View;

import net.daum.adam.publisher.AdView;

public class AdfitControl {
	private static AdfitControl instance;	
	
	public static AdfitControl getInstance() {
		if (instance == null)
			instance = new AdfitControl();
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
	 * The view must be an Adfit AdView. A loaded ad makes AdControl show Adfit, a failed one makes
	 * it load and show Admob instead.
	 */
	public void InitBannerAdfit( View _view) {
		adView = (AdView) _view;
		adView.setOnAdLoadedListener(new AdView.OnAdLoadedListener() {
			@Override
			public void OnAdLoaded() {
				AdControl.getInstance().mAdHandler.sendEmptyMessage(AdControl.SHOW_ADFIT);
			}
		});
		adView.setOnAdFailedListener(new AdView.OnAdFailedListener() {
			@Override
			public void OnAdFailed(String message) {
				AdControl.getInstance().mAdHandler.sendEmptyMessage(AdControl.SHOW_ADMOB);
			}
		});
		adView.loadAd();
	}	
}
