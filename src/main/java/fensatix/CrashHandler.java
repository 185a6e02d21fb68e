/*
 * A singleton crash reporter that does nothing until enable is called. After that, reportCrash
 * records the reporting object in a weak set. When the Facebook SDK allows auto-logged events, it
 * also logs the throwable through CrashLogger and EventLogger. It then passes the throwable to
 * postCrash. postCrash posts to the main looper only when isEnabled returns true, and as written
 * isEnabled returns a constant false.
 */
package fensatix;

import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookSdk;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import crashreport.CrashLogger;
import crashreport.EventLogger;

public final class CrashHandler {
    public static final CrashHandler INSTANCE = new CrashHandler();
    private CrashHandler() {}

    /**
     * Weak keys let recorded objects be garbage-collected. The set is backed by a WeakHashMap and
     * has no synchronisation.
     */
    private static final Set<Object> reportedObjects = Collections.newSetFromMap(new WeakHashMap());
    private static boolean enabled;

    public static final void enable() {
        enabled = true;
    }

    /**
     * Does nothing until enable() is called. The object is recorded even when auto-logging is off
     * and nothing is logged.
     */
    public static final void reportCrash(final Throwable th, Object o) {
        if (!enabled)
            return;
        reportedObjects.add(o);
        if (FacebookSdk.getAutoLogAppEventsEnabled()) {
            CrashLogger.logException(th);

            EventLogger.Instance.report(th, EventLogger.Category.FensaTix).send();
        }

        postCrash(th);
    }

    /**
     * Rethrows the throwable on the main thread when isEnabled() is true.
     */
    public static final void postCrash(final Throwable th) {
        if (isEnabled()) {
            Handler h = new Handler(Looper.getMainLooper());
            h.post(new Runnable() {
                @Override
                public void run() {
                    // Skips a runnable that has already been passed to reportCrash.
                    if (isReported(this))
                        return;

                    try
                    {
                        // Throwing and catching wraps th in a RuntimeException made on the main
                        // thread. The runnable is then reported as the recorded object.
                        throw new RuntimeException(th);
                    } catch (Throwable t)
                    {
                        reportCrash(t, this);
                    }
                }
            });
        }
    }

    public static final boolean isEnabled() {
        return false;
    }

    public static final boolean isReported(Object o) {
        return reportedObjects.contains(o);
    }
}
