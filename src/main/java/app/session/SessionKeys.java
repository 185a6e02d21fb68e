/*
 * A singleton holding two preference key names that embed the Base64 encoding of the current
 * process name, so processes with different names use different keys. Both keys are built once,
 * when the class loads, from ProcessInspector.getProcessName.
 */
package app.session;

import android.util.Base64;

import kotlin.text.StringsKt;

public final class SessionKeys {
    public static final SessionKeys instance = new SessionKeys();

    // Encode the current process name into a preferences-key-safe string.
    private static final String processHash =
            Base64.encodeToString(
                    StringsKt.encodeToByteArray(ProcessInspector.instance.getProcessName()),
                    10
            );

    /**
     * The data and settings keys share the same prefix and encoded name and differ only in their
     * suffix.
     */
    private static final String dataKey =
            "firebase_session_" + processHash + "_data";

    private static final String settingsKey =
            "firebase_session_" + processHash + "_settings";

    private SessionKeys() { }

    public final String getDataKey() {
        return dataKey;
    }

    public final String getSettingsKey() {
        return settingsKey;
    }
}
