/*
 * Builds a standard size banner view for the given ad unit; the ad control handles loading.
 */
package betty.game.push;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class MakeAdmobView {
	public static View make(Activity activity) {
	    // Create an ad.
	    AdView adView = new AdView(activity);
	    adView.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID");
	    adView.setAdSize(AdSize.BANNER);
	    return adView;
	}
}
