package com.nd.android.pandareader.common.guide;

/**
 * The shared state of the guide pages; released when the guide leaves the screen.
 */
public class GuideHelper {

	private static GuideHelper instance;

	public static synchronized GuideHelper getInstance() {
		if (instance == null) {
			instance = new GuideHelper();
		}
		return instance;
	}

	public void release() {
		synchronized (GuideHelper.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}
}
