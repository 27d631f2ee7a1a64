package betty.game.push;

import static org.robolectric.Shadows.shadowOf;

import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The app's start under Robolectric: {@code mvn -q test -Dtest=Launcher} launches MainActivity
 * and prints the title that it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	/**
	 * Creates, starts and resumes MainActivity as Android's launcher does. Robolectric's
	 * SurfaceView never creates its surface, so this does the system's part.
	 */
	static ActivityController<MainActivity> launch() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		GameView view = controller.get().mGameView;
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(view.getHolder());
		return controller;
	}

	@Test
	public void start() {
		System.out.println(launch().get().getTitle());
	}
}
