/*
 * Under Robolectric, checks that SessionKeys derives its data and settings keys from the URL-safe,
 * unwrapped Base64 of the process name that ProcessInspector reports. ProcessInspector must also
 * describe the current process with this pid and the application's process name, and mark it as
 * the default process.
 */
package app.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionKeysTest {
    @Test
    public void keysAndProcessDetailsComeFromTheProcessName() {
        Context context = RuntimeEnvironment.getApplication();
        String name = ProcessInspector.instance.getProcessName();
        // URL_SAFE keeps '+' and '/' out of the key, and NO_WRAP keeps out line breaks.
        String encoded = Base64.encodeToString(name.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
        assertEquals("firebase_session_" + encoded + "_data", SessionKeys.instance.getDataKey());
        assertEquals("firebase_session_" + encoded + "_settings", SessionKeys.instance.getSettingsKey());

        ProcessDetails current = ProcessInspector.instance.getCurrentProcess(context);
        assertEquals(android.os.Process.myPid(), current.getPid());
        assertEquals(context.getApplicationInfo().processName, current.getProcessName());
        assertTrue(current.isDefaultProcess());
    }
}
