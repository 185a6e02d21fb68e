// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig.ConfigUpdate): the SDK is not served.
package com.google.firebase.remoteconfig;

import java.util.Set;

/**
 * The keys whose values changed in one config update.
 */
public abstract class ConfigUpdate {
    public abstract Set<String> updatedKeys();
}
