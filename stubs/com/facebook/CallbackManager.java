// Stand-in for Facebook Login (com.facebook.CallbackManager): the SDK is not served.
package com.facebook;

import android.content.Intent;

/**
 * Routes an activity result to the SDK. The stand-in's login finishes without an activity, so no
 * result is ever one of its own and none is handled.
 */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
