package app.worker;

import android.content.Context;
import android.os.PowerManager;

import androidx.work.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Creates partial wake locks and records each one with its full tag, so that locks still held can
 * be logged.
 */
public abstract class WakeLocks {

    private static final String TAG = Logger.tagWithPrefix("WakeLocks");

    // Weak keys: tracking a wake lock here does not keep it from being collected.
    private static final WeakHashMap heldWakeLocks = new WeakHashMap();

    public static void logHeldWakeLocks() {
        // Copies the map under its monitor, then checks and logs outside the lock, so isHeld() and
        // logging never run while other threads wait.
        Map heldWakeLocksCopy = new HashMap();
        WeakHashMap weakHashMap = heldWakeLocks;
        synchronized (weakHashMap) {
            heldWakeLocksCopy.putAll(weakHashMap);
        }
        for (PowerManager.WakeLock wl : (Set<PowerManager.WakeLock>) heldWakeLocksCopy.keySet()) {
            // Only locks still held are logged. Released locks stay in the map until they are
            // collected.
            if (wl != null && wl.isHeld()) {
                String message = String.format("WakeLock held for %s", heldWakeLocksCopy.get(wl));
                Logger.get().warning(TAG, message);
            }
        }
    }

    /**
     * Creates a partial wake lock whose tag is prefixed with "WorkManager: ".
     *
     * @param context A {@link Context}.
     * @param tag A tag to identify the {@link PowerManager.WakeLock}.
     * @return The created {@link PowerManager.WakeLock}.
     */
    public static PowerManager.WakeLock newWakeLock(Context context, String tag) {
        PowerManager pm =
                (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        String fullTag = "WorkManager: " + tag;
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, fullTag);
        WeakHashMap weakHashMap = heldWakeLocks;
        synchronized (weakHashMap) {
            // Every lock created here is recorded, whether or not it is ever acquired.
            weakHashMap.put(wakeLock, fullTag);
        }
        return wakeLock;
    }
}
