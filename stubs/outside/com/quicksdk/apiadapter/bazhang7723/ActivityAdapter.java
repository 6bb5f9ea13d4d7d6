// Stand-in for the channel adapter's resource lookup: resolves a resource id by name and type in the
// running application's package (0 when the application has no such resource).
package com.quicksdk.apiadapter.bazhang7723;

import android.app.Application;

public class ActivityAdapter {
	public static int getResId(String name, String type) {
		try {
			Application app = (Application) Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication").invoke(null);
			return app.getResources().getIdentifier(name, type, app.getPackageName());
		} catch (ReflectiveOperationException e) {
			return 0;
		}
	}
}
