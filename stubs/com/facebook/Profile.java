// Stand-in for Facebook Login (com.facebook.Profile): the SDK is not served.
package com.facebook;

/** The signed-in user's public profile; setting a new one tells every started ProfileTracker. */
public final class Profile {
    private static Profile currentProfile;
    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile old = currentProfile;
        currentProfile = profile;
        if (old != profile)
            ProfileTracker.notifyChanged(old, profile);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
