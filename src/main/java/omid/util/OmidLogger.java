/*
 * Static helpers that write to Android Log under the OMIDLIB tag when OmidSettings allows it.
 */
package omid.util;

import android.text.TextUtils;
import android.util.Log;

import omid.core.OmidSettings;

public abstract class OmidLogger {
	public static void info(String message) {
		if (OmidSettings.loggingEnabled && !TextUtils.isEmpty(message)) {
			Log.i("OMIDLIB", message);
		}

	}

	public static void error(String message, Exception exception) {
		// Because && binds tighter than ||, a non-null exception is logged even while logging is
		// turned off.
		if (OmidSettings.loggingEnabled && !TextUtils.isEmpty(message) || exception != null) {
			Log.e("OMIDLIB", message, exception);
		}

	}
}
