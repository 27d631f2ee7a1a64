/*
 * Builds the first banner view with its client id and flip animation, hidden until the ad control
 * shows it.
 */
package betty.game.push;

import android.app.Activity;
import android.view.View;

import net.daum.adam.publisher.AdView;

public class MakeAdfitView {
	public static View make(Activity activity) {
    // Create an ad.
    AdView adView = new AdView(activity);
    adView.setClientId("YOUR_ADFIT_CLIENT_ID");
    adView.setAnimationType(AdView.AnimationType.FLIP_HORIZONTAL);
    adView.setVisibility(View.INVISIBLE);
    return adView;
	}
}
