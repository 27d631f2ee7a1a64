/*
 * Stand-in for the AdView of Daum's Adfit SDK, which no registry here serves. No ad server is
 * reached: a request loads when a client id is set and fails when none is, and the result is
 * reported to the registered listener on the main thread.
 */
package net.daum.adam.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {
	public enum AnimationType { FLIP_HORIZONTAL }

	public interface OnAdLoadedListener {
		void OnAdLoaded();
	}

	public interface OnAdFailedListener {
		void OnAdFailed(String message);
	}

	private String mClientId;
	private AnimationType mAnimationType;
	private OnAdLoadedListener mLoadedListener;
	private OnAdFailedListener mFailedListener;
	private boolean mPaused;
	private boolean mDestroyed;

	public AdView(Context context) {
		super(context);
	}

	public void setClientId(String clientId) {
		mClientId = clientId;
	}

	public void setAnimationType(AnimationType type) {
		mAnimationType = type;
	}

	public void setOnAdLoadedListener(OnAdLoadedListener listener) {
		mLoadedListener = listener;
	}

	public void setOnAdFailedListener(OnAdFailedListener listener) {
		mFailedListener = listener;
	}

	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mClientId == null || mClientId.isEmpty()) {
					if (mFailedListener != null)
						mFailedListener.OnAdFailed("no client id");
				} else if (mLoadedListener != null) {
					mLoadedListener.OnAdLoaded();
				}
			}
		});
	}

	public void pause() {
		mPaused = true;
	}

	public void resume() {
		mPaused = false;
	}

	public void destroy() {
		mDestroyed = true;
	}
}
