package app.tracking;

import android.app.Activity;
import android.content.Context;

import com.facebook.internal.r0_2;
import com.facebook.internal.r_2;
import com.facebook.internal.w_2;
import com.facebook.z_2;

import fensatix.CrashHandler;

/**
 * Loads event rules from the app settings in the background and starts
 * tracking resumed activities once rules are present.
 */
public final class ActivityTracker {
  private static boolean initialized;
  public static final ActivityTracker INSTANCE = new ActivityTracker();
  private static final String TAG = ActivityTracker.class.getCanonicalName();

  /**
   * Once a crash is reported for this class, every entry point returns at once. Initialization
   * runs on the executor from z_2.t(), not on the caller's thread.
   */
  public static final void scheduleInitialization() {
    if (CrashHandler.isReported(ActivityTracker.class)) return;
    try {
      try {
        z_2.t().execute(() -> initialize());
      } catch (Exception e) {
        r0_2 logger = r0_2.a;
        r0_2.d0(TAG, e);
      }
    } catch (Throwable e) {
      CrashHandler.reportCrash(e, ActivityTracker.class);
    }
  }

  /**
   * initialized is set only after loadEventRules returns, and only when the check on the context
   * is false.
   */
  private static final void initialize() {
    if (CrashHandler.isReported(ActivityTracker.class)) return;
    try {
      Context context = z_2.l();
      if (!com.facebook.internal.a_2.f.h(context)) {
        INSTANCE.loadEventRules();
        initialized = true;
      }
    } catch (Throwable e) {
      CrashHandler.reportCrash(e, ActivityTracker.class);
    }
  }

  /**
   * Tracking starts only after initialization and when at least one rule is loaded. Exceptions
   * here are swallowed.
   */
  public static final void onActivityResumed(Activity activity) {
    if (CrashHandler.isReported(ActivityTracker.class)) return;
    try {
      try {
        if (initialized && !EventRule.LOADER.copyRules().isEmpty()) {
          TargetSelector.instance.startTracking(activity);
        }
      } catch (Exception e) {
      }
    } catch (Throwable e) {
      CrashHandler.reportCrash(e, ActivityTracker.class);
    }
  }

  /**
   * Returns without touching the current rules when there are no settings or no rule string.
   */
  private final void loadEventRules() {
    if (CrashHandler.isReported(this)) return;
    try {
      w_2 instance = w_2.a;
      r_2 settings = w_2.n(z_2.m(), false);
      if (settings == null) {
        return;
      }

      String rawRules = settings.f();
      if (null == rawRules) {
        return;
      }

      EventRule.LOADER.loadRules(rawRules);
    } catch (Throwable t) {
      CrashHandler.reportCrash(t, this);
    }
  }

  private ActivityTracker() {
  }
}
