/*
 * Holds a single static layout helper that shows web content at a fixed design size, scaled to fit
 * the screen. createInstance picks the large or small subclass, and that subclass's suggested
 * dimensions set the design size. The constructor then derives the orientation and a fit-inside
 * scale factor. createContentView must run before updateResourceViews or hideLoadingScreen,
 * because both use the content layout it builds. The web view and the loading overlay share one
 * radial gradient background.
 */
package org.welnofen.lib.propeller;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

abstract class PropellerSDKResources {
	public static final int CONTENT_SIZE_THRESHOLD_LONG = 1024;
	public static final int CONTENT_SIZE_THRESHOLD_SHORT = 640;
	public static final int CONTENT_LAYOUT_BACKGROUND_GRADIENT_COLOR_START = 0xFF307962;
	public static final int CONTENT_LAYOUT_BACKGROUND_GRADIENT_COLOR_END = 0xFF0F3026;

	/**
	 * Replaced by every createInstance call and null until the first one, so getInstance can
	 * return null.
	 */
	private static PropellerSDKResources sInstance = null;

	private PropellerSDKWebView mWebView;
	private ViewGroup mContentLayout;
	private ViewGroup mLoadingScreenLayout;

	private PropellerSDKOrientation mOrientation;
	private int mLongDimension;
	private int mShortDimension;
	private float mScaleFactor;
	private GradientDrawable mBackgroundDrawable;

	/**
	 * A width equal to the height counts as landscape. The abstract dimension getters run here,
	 * before any subclass constructor body, so overrides must not rely on subclass instance
	 * fields.
	 */
	protected PropellerSDKResources(int width, int height) {
		if (width < height) {
			mOrientation = PropellerSDKOrientation.PORTRAIT;
		} else {
			mOrientation = PropellerSDKOrientation.LANDSCAPE;
		}

		mLongDimension = getSuggestedLongContentDimension();
		mShortDimension = getSuggestedShortContentDimension();

		// Example: with a 1280x720 screen and a suggested long side of 1024 and short side of 640,
		// the factors are 1.25 and 1.125; the smaller one keeps the content inside the screen.
		float widthFactor = (float)width / (float)getWidth();
		float heightFactor = (float)height / (float)getHeight();
		mScaleFactor = Math.min(widthFactor, heightFactor);

		mBackgroundDrawable = getBackgroundDrawable();
	}

	private GradientDrawable getBackgroundDrawable() {
		GradientDrawable drawable = new GradientDrawable(
				null,
				new int[] {
						CONTENT_LAYOUT_BACKGROUND_GRADIENT_COLOR_START,
						CONTENT_LAYOUT_BACKGROUND_GRADIENT_COLOR_END
				}
			);
		drawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
		// The radius is the scaled short side, e.g. 640 * 1.125 = 720.
		drawable.setGradientRadius((float)mShortDimension * mScaleFactor);

		return drawable;
	}

	/**
	 * The orientation argument only picks thresholds; the instance recomputes its own orientation
	 * from width and height. Example: portrait 720x1280 meets 640 and 1024 and gets large
	 * resources, while 600x1024 gets small ones. Any other orientation value leaves both
	 * thresholds at 0, so large is chosen.
	 */
	public static void createInstance(PropellerSDKOrientation orientation, int width, int height) {
		int requiredLongDimension = 0;
		int requiredShortDimension = 0;

		switch (orientation) {
			case PORTRAIT:
				requiredLongDimension = CONTENT_SIZE_THRESHOLD_SHORT;
				requiredShortDimension = CONTENT_SIZE_THRESHOLD_LONG;
				break;

			case LANDSCAPE:
				requiredLongDimension = CONTENT_SIZE_THRESHOLD_LONG;
				requiredShortDimension = CONTENT_SIZE_THRESHOLD_SHORT;
				break;

			default:
				break;
		}

		if ((width >= requiredLongDimension) && (height >= requiredShortDimension)) {
			sInstance = new PropellerSDKResourcesLarge(width, height);
		} else {
			sInstance = new PropellerSDKResourcesSmall(width, height);
		}
	}

	public View createContentView(Context context) {
		mWebView = createWebView(context);
		mLoadingScreenLayout = createLoadingScreenLayout(context);

		// In the example, 1024x640 at 1.125 becomes 1152x720, centered in the black full-screen
		// layout.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
			Math.round((float)getWidth() * mScaleFactor),
			Math.round((float)getHeight() * mScaleFactor)
		);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

		mContentLayout = new RelativeLayout(context);
		mContentLayout.setLayoutParams(params);
		mContentLayout.addView(mWebView);
		// Added after the web view so the loading overlay draws over it until hideLoadingScreen
		// removes it.
		mContentLayout.addView(mLoadingScreenLayout);

		RelativeLayout resourcesLayout = new RelativeLayout(context);
		resourcesLayout.setBackgroundColor(Color.BLACK);
		resourcesLayout.setLayoutParams(new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT
		));
		resourcesLayout.addView(mContentLayout);

		return resourcesLayout;
	}

	private PropellerSDKWebView createWebView(Context context) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT
		);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

		PropellerSDKWebView webView = new PropellerSDKWebView(context);
		webView.setLayoutParams(params);
		webView.enableMultiTouch(false);
		// The loading layout holds this same drawable, so a radius change in updateResourceViews
		// shows on both.
		PropellerSDKUtil.setBackgroundDrawable(webView, mBackgroundDrawable);

		return webView;
	}

	private ViewGroup createLoadingScreenLayout(Context context) {
		RelativeLayout layout = new RelativeLayout(context);
		layout.setLayoutParams(new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT
		));
		PropellerSDKUtil.setBackgroundDrawable(layout, mBackgroundDrawable);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT
		);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

		ProgressBar progressBar = new ProgressBar(context);
		progressBar.setLayoutParams(params);
		progressBar.setIndeterminate(true);

		layout.addView(progressBar);

		return layout;
	}

	public static PropellerSDKResources getInstance() {
		return sInstance;
	}

	public PropellerSDKOrientation getOrientation() {
		return mOrientation;
	}

	/**
	 * Maps the stored long and short sides to width and height by orientation; the 0 result needs
	 * a null orientation, which the constructor never leaves.
	 */
	public int getWidth() {
		if (mOrientation != null) {
			switch(mOrientation) {
				case PORTRAIT:
					return mShortDimension;

				case LANDSCAPE:
					return mLongDimension;

				default:
					break;
			}
		}
		return 0;
	}

	public int getHeight() {
		if (mOrientation != null) {
			switch(mOrientation) {
				case PORTRAIT:
					return mLongDimension;

				case LANDSCAPE:
					return mShortDimension;

				default:
					break;
			}
		}
		return 0;
	}

	public WebView getWebView() {
		return mWebView;
	}

	/**
	 * Keeps the reference, so getWebView still returns this view; cleanUpWebView instead drops it
	 * and requests garbage collection.
	 */
	public void freeWebView() {
		if (mWebView != null) {
			mWebView.free();
		}
	}

	public void cleanUpWebView() {
		if (mWebView != null) {
			mWebView.cleanUp();
			mWebView = null;
			System.gc();
		}
	}

	/**
	 * A width, height or factor of zero or less means keep the current value. Returns true when
	 * any given value differs, comparing the factor as an exact float.
	 */
	public boolean updateResourceViews(int width, int height, float factor) {
		boolean isUpdated = false;

		boolean widthChanged = false;
		if (width <= 0) {
			width = getWidth();
		} else if (width != getWidth()) {
			widthChanged = true;
		}

		boolean heightChanged = false;
		if (height <= 0) {
			height = getHeight();
		} else if (height != getHeight()) {
			heightChanged = true;
		}

		boolean factorChanged = false;
		if (factor <= 0.0) {
			factor = mScaleFactor;
		} else if (factor != mScaleFactor) {
			factorChanged = true;
		}

		if (widthChanged || heightChanged || factorChanged) {
			boolean shortDimensionChanged = false;
			// The params object is changed in place, and an axis is rewritten only if it or the
			// factor changed. Example: landscape 1024x640 at 1.125, called with (1024, 600, 0),
			// sets only the height, to round(600 * 1.125) = 675.
			ViewGroup.LayoutParams params = mContentLayout.getLayoutParams();

			if (widthChanged || factorChanged) {
				params.width = Math.round((float)width * factor);
			}

			if (heightChanged || factorChanged) {
				params.height = Math.round((float)height * factor);
			}

			// The orientation is fixed, so the new width and height are stored back as long and
			// short sides; in the example the short side goes from 640 to 600.
			switch (mOrientation) {
				case LANDSCAPE:
					if (mShortDimension != height) {
						shortDimensionChanged = true;
					}

					mLongDimension = width;
					mShortDimension = height;
					break;

				case PORTRAIT:
					if (mShortDimension != width) {
						shortDimensionChanged = true;
					}

					mLongDimension = height;
					mShortDimension = width;
					break;

				default:
					break;
			}

			mScaleFactor = factor;

			// In the example the radius becomes 600 * 1.125 = 675.
			if (shortDimensionChanged || factorChanged) {
				mBackgroundDrawable.setGradientRadius((float)mShortDimension * mScaleFactor);
			}

			isUpdated = true;
		}

		return isUpdated;
	}

	/**
	 * Later calls do nothing once the overlay is removed and the field is cleared.
	 */
	public void hideLoadingScreen() {
		if (mLoadingScreenLayout != null) {
			mContentLayout.removeView(mLoadingScreenLayout);
			mLoadingScreenLayout = null;
		}
	}

	protected abstract int getSuggestedLongContentDimension();
	protected abstract int getSuggestedShortContentDimension();
}
