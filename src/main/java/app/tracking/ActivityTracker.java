package app.tracking;

import android.app.Activity;
import android.content.Context;

import com.facebook.FacebookSdk;
import com.facebook.appevents.aam.MetadataViewObserver;
import com.facebook.internal.AttributionIdentifiers;
import com.facebook.internal.FetchedAppSettings;
import com.facebook.internal.FetchedAppSettingsManager;
import com.facebook.internal.Utility;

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
   * runs on the SDK's executor, not on the caller's thread.
   */
  public static final void scheduleInitialization() {
    if (CrashHandler.isReported(ActivityTracker.class)) return;
    try {
      try {
        FacebookSdk.getExecutor().execute(() -> initialize());
      } catch (Exception e) {
        Utility logger = Utility.INSTANCE;
        Utility.logd(TAG, e);
      }
    } catch (Throwable e) {
      CrashHandler.reportCrash(e, ActivityTracker.class);
    }
  }

  /**
   * initialized is set only after loadEventRules returns, and only when tracking is not limited
   * for the context.
   */
  private static final void initialize() {
    if (CrashHandler.isReported(ActivityTracker.class)) return;
    try {
      Context context = FacebookSdk.getApplicationContext();
      if (!AttributionIdentifiers.isTrackingLimited(context)) {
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
          MetadataViewObserver.startTrackingActivity(activity);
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
      FetchedAppSettingsManager instance = FetchedAppSettingsManager.INSTANCE;
      FetchedAppSettings settings = FetchedAppSettingsManager.queryAppSettings(FacebookSdk.getApplicationId(), false);
      if (settings == null) {
        return;
      }

      String rawRules = settings.getRawAamRules();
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
