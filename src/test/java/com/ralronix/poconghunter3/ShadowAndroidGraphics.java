package com.ralronix.poconghunter3;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * EGL device stand-in for Robolectric: AndroidGraphics asks EGL (native code Robolectric lacks)
 * whether the device offers an OpenGL ES 2.0 config; this device does. The GL thread then waits
 * for a surface that never comes, so no GL frame runs. Needs
 * instrumentedPackages = "com.badlogic.gdx.backends.android" in the test's @Config.
 */
@Implements(className = "com.badlogic.gdx.backends.android.AndroidGraphics", isInAndroidSdk = false)
public class ShadowAndroidGraphics {
    @Implementation
    protected boolean checkGL20() {
        return true;
    }
}
