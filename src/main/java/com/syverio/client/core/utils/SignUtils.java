/*
 * Builds signed request bodies. addParam collects non-empty parameters. getSign sorts them by
 * name, joins them as name=value pairs with "&" and HMAC-SHA1s that string with the app key
 * through SHA1Util. generateSignRequestContent appends the result as a "sign" parameter to the
 * URL-encoded body.
 */
package com.syverio.client.core.utils;

import android.text.TextUtils;

import com.syverio.client.api.utils.XGInfo;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class SignUtils {
	public static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat(
			"yyyyMMddHHmmss", Locale.US);

	public static void addParam(List<NameValuePair> paramList, String key,
			String value) {
		// Null or empty values are skipped, so they appear in neither the body nor the signed
		// string.
		if (!TextUtils.isEmpty(value)) {
			paramList.add(new BasicNameValuePair(key, value));
		}
	}

	public static String generateSignRequestContent(List<NameValuePair> paramList)
			throws Exception {
		// The body is encoded before getSign runs, so it keeps the caller's order. getSign then
		// sorts the caller's list in place, so the list is in name order afterwards.
		String content = URLEncodedUtils.format(paramList, "UTF-8");
		content = content + "&sign=" + getSign(paramList);
		return content;
	}

	public static String getSign(List<NameValuePair> paramList)
			throws Exception {
		// The sort compares names only, using case-sensitive String.compareTo, so "Z" sorts before
		// "a". Collections.sort is stable, so entries with equal names keep their relative order.
		Collections.sort(paramList,
				new Comparator<NameValuePair>() {

					@Override
					public int compare(
							NameValuePair first,
							NameValuePair second) {
						return first.getName()
								.compareTo(
										second.getName());
					}

				});
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < paramList.size(); i++) {
			NameValuePair pair = paramList.get(i);
			// Values go into the signed string unencoded. For example, the pairs [b=2, a=1] become
			// "a=1&b=2".
			sb.append(pair.getName()).append("=").append(pair.getValue());
			if (i < paramList.size() - 1) {
				sb.append("&");
			}
		}
		return SHA1Util.HmacSHA1EncryptByte(sb.toString(), XGInfo.getXGAppKey());
	}
}
