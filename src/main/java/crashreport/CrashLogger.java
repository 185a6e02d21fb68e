package crashreport;

import android.util.Log;

/**
 * Writes a caught exception, with its stack trace, to the log.
 */
public final class CrashLogger {
    private static final String TAG = "CrashLogger";

    private CrashLogger() {
    }

    public static void logException(Throwable t) {
        Log.e(TAG, "Caught exception", t);
    }
}
