/*
 * Looks up resource IDs by name in the calling app's own package. Each typed helper passes its
 * resource type ("drawable", "id", "layout", "string") to getResIdentifier.
 */
package com.syverio.client.core.utils;

import android.content.Context;

public class RUtil {
	public static int getDrawable(Context context, String name) {
		return getResIdentifier(context, name, "drawable");
	}

	public static int getId(Context context, String name) {
		return getResIdentifier(context, name, "id");
	}

	public static int getLayout(Context context, String name) {
		return getResIdentifier(context, name, "layout");
	}

	public static int getResIdentifier(Context context, String name,
			String defType) {
		// Resources.getIdentifier returns 0 when no resource of that name and type exists, so
		// callers get 0 for an unknown name.
		return context.getResources().getIdentifier(name, defType,
				context.getPackageName());
	}

	public static int getString(Context context, String name) {
		return getResIdentifier(context, name, "string");
	}
}
