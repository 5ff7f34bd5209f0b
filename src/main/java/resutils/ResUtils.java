/*
 * Looks up an Android resource ID at run time from its type folder and name in the app's own
 * package.
 */
package resutils;

import android.content.Context;
import android.content.res.Resources;

public class ResUtils {
	public static final int getResIdentifier(Context context, String dir, String file) {
		Resources rs=context.getResources();
		String packageName=context.getPackageName();
		// Returns 0 when no resource of that type and name exists, so callers must check before
		// use.
		return rs.getIdentifier(file, dir, packageName);
	}
}
