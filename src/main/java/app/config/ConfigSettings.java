/*
 * Immutable fetch settings made through a nested builder. The builder starts with a fixed timeout
 * and the default minimum interval from ConfigFetchHandler. An optional setter checks and replaces
 * the interval, and build copies both values into a new ConfigSettings that exposes them through
 * getters.
 */
package app.config;

import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;

public class ConfigSettings {

    private final long fetchTimeout;
    private final long minimumFetchInterval;

    public long getFetchTimeout() {
        return fetchTimeout;
    }

    public long getMinimumFetchInterval() {
        return minimumFetchInterval;
    }

    /**
     * Private, so instances come only from ConfigSettingsBuilder.build; the two longs are copied,
     * so later changes to the builder do not reach a built object.
     */
    private ConfigSettings(ConfigSettingsBuilder builder) {
        fetchTimeout = builder.fetchTimeout;
        minimumFetchInterval = builder.minimumFetchInterval;
    }

    public static class ConfigSettingsBuilder {

        private long fetchTimeout;
        private long minimumFetchInterval;

        public ConfigSettings build() {
            return new ConfigSettings(this);
        }
        
        public ConfigSettingsBuilder() {
            super();
            // No setter exists for the fetch timeout, so built settings always carry 60. The
            // interval default comes from ConfigFetchHandler.
            fetchTimeout = 60L;
            minimumFetchInterval = ConfigFetchHandler.DEFAULT_MINIMUM_FETCH_INTERVAL_IN_SECONDS;
        }



        public ConfigSettingsBuilder setMinimumFetchInterval(long minimumFetchInterval) {
            // Zero is accepted. A negative value such as -5 throws and leaves the earlier interval
            // in place.
            if (minimumFetchInterval < 0L) {
                throw new IllegalArgumentException((new StringBuilder(80))
                        .append("Minimum interval between fetches has to be a non-negative number. ")
                        .append(minimumFetchInterval)
                        .append(" is an invalid argument").toString());
            }

            this.minimumFetchInterval = minimumFetchInterval;
            // Returns the same builder so calls can be chained before build.
            return this;
        }

    }

}
