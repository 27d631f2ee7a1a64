/*
 * Launches MainActivity under Robolectric in a chosen time zone and checks which of its two banner
 * views is shown, reading the stub ad views' private fields as evidence. Each test sets the
 * default zone, launches, finds the Adfit and Admob banners in the view tree and drains the main
 * looper, so the Adfit stub's posted result reaches AdfitControl, whose listeners ask AdControl to
 * show one banner. The tests expect Seoul to show a loaded Adfit banner, or Admob when Adfit
 * fails, and other zones to show Admob at once.
 */
package betty.game.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AdControlTest {
	final TimeZone mDefault = TimeZone.getDefault();
	ActivityController<MainActivity> controller;
	View adfit, admob;

	@After
	public void restoreTimeZone() {
		TimeZone.setDefault(mDefault);
	}

	/** Launches MainActivity in the given time zone and finds the two banners in its frame. */
	void launch(String timeZone) {
		// Set before Launcher.launch so that whatever reads the default zone during startup
		// already sees this one.
		TimeZone.setDefault(TimeZone.getTimeZone(timeZone));
		controller = Launcher.launch();
		adfit = find(controller.get().getWindow().getDecorView(), net.daum.adam.publisher.AdView.class);
		admob = find(controller.get().getWindow().getDecorView(), com.google.android.gms.ads.AdView.class);
		// The Adfit stub's loadAd only posts its result to the main looper; without this idle
		// neither listener runs and neither banner is switched.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Depth-first search that returns the first view of the given class, or null when the tree
	 * holds none.
	 */
	static View find(View view, Class<?> kind) {
		if (kind.isInstance(view))
			return view;
		if (view instanceof ViewGroup)
			for (int ii = 0; ii < ((ViewGroup) view).getChildCount(); ii++) {
				View found = find(((ViewGroup) view).getChildAt(ii), kind);
				if (found != null)
					return found;
			}
		return null;
	}

	static boolean field(View view, String name) {
		return ReflectionHelpers.<Boolean>getField(view, name);
	}

	@Test
	public void seoulShowsLoadedAdfitAndPassesOnLifecycle() {
		launch("Asia/Seoul");
		assertEquals(View.VISIBLE, adfit.getVisibility());
		assertEquals(View.INVISIBLE, admob.getVisibility());
		// The Google stub sets mRequest only in loadAd, so null here means Admob was never asked
		// to load.
		assertNull(ReflectionHelpers.getField(admob, "mRequest"));
		controller.pause();
		assertTrue(field(adfit, "mPaused"));
		controller.resume();
		assertEquals(false, field(adfit, "mPaused"));
		controller.pause().stop().destroy();
		assertTrue(field(adfit, "mDestroyed"));
	}

	@Test
	public void seoulFallsBackToAdmobWhenAdfitFails() {
		launch("Asia/Seoul");
		((net.daum.adam.publisher.AdView) adfit).setClientId(null);
		// With the client id cleared, this InitBanner makes the stub's posted load report failure,
		// which AdfitControl turns into a SHOW_ADMOB message.
		AdControl.getInstance().InitBanner(controller.get(), adfit, admob);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, adfit.getVisibility());
		assertEquals(View.VISIBLE, admob.getVisibility());
		assertNotNull(ReflectionHelpers.getField(admob, "mRequest"));
	}

	@Test
	public void elsewhereShowsAdmobAtOnce() {
		launch("Europe/Paris");
		assertEquals(View.INVISIBLE, adfit.getVisibility());
		assertEquals(View.VISIBLE, admob.getVisibility());
		assertNotNull(ReflectionHelpers.getField(admob, "mRequest"));
		controller.pause();
		assertTrue(field(admob, "mPaused"));
		controller.resume();
		assertEquals(false, field(admob, "mPaused"));
	}
}
