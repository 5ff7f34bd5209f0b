/*
 * Resolves a resource's numeric id from its name and type within the context's own package,
 * returning 0 when no such resource exists.
 */
package com.brivino;

import android.content.Context;
import android.content.res.Resources;

public class ResUtils {
	public static final int getResIdentifier(Context con, String sType, String sImgName)  
	{  
		Resources rs = con.getResources();  
		String pkgName = con.getPackageName();  
		return rs.getIdentifier(sImgName, sType, pkgName);  
	}
}
