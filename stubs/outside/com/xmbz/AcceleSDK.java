// Stand-in for the game accelerator SDK: it accelerates nothing, it only keeps the activity it was started for.
package com.xmbz;

import android.app.Activity;

public class AcceleSDK {
	private static final AcceleSDK instance = new AcceleSDK();
	private Activity activity;

	public static AcceleSDK getInstance() {
		return instance;
	}

	public void init(Activity activity) {
		this.activity = activity;
		System.out.println("AcceleSDK stand-in: started for " + activity.getClass().getSimpleName());
	}

	public void onDestroy() {
		activity = null;
	}
}
