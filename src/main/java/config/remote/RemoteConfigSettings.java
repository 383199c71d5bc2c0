/*
 * Holds a fetch timeout and a minimum interval between fetches, set only through Builder. build
 * copies the builder's current values, so later setter calls on the same builder do not change
 * settings already built.
 */
package config.remote;

import com.google.firebase.remoteconfig.internal.n_2;

public class RemoteConfigSettings {
    private final long fetchTimeout;
    private final long minimumFetchInterval;

    private RemoteConfigSettings(Builder builder) {
        this.fetchTimeout = builder.fetchTimeout;
        this.minimumFetchInterval = builder.minimumFetchInterval;
    }

    public long getFetchTimeout() {
        return this.fetchTimeout;
    }

    public long getMinimumFetchInterval() {
        return this.minimumFetchInterval;
    }

    public static class Builder {
        private long fetchTimeout;
        private long minimumFetchInterval;

        public Builder() {
            // Defaults are a timeout of 60 and an interval of n_2.j, kept when the setters are not
            // called.
            this.fetchTimeout = 60;
            this.minimumFetchInterval = n_2.j;
        }

        public Builder setFetchTimeout(long fetchTimeoutInSeconds) {
            // Zero passes; a negative value such as -1 throws IllegalArgumentException and leaves
            // the field as it was.
            if (fetchTimeoutInSeconds < 0) {
                throw new IllegalArgumentException(String.format("Fetch connection timeout has to be a non-negative number. %d is an invalid argument", new Object[]{Long.valueOf(fetchTimeoutInSeconds)}));
            }
            this.fetchTimeout = fetchTimeoutInSeconds;
            return this;
        }

        public Builder setMinimumFetchInterval(long minimumFetchIntervalInSeconds) {
            // Same rule as setFetchTimeout: zero is allowed, negatives throw.
            if (minimumFetchIntervalInSeconds < 0) {
                throw new IllegalArgumentException("Minimum interval between fetches has to be a non-negative number. " + minimumFetchIntervalInSeconds + " is an invalid argument");
            }
            this.minimumFetchInterval = minimumFetchIntervalInSeconds;
            return this;
        }

        public RemoteConfigSettings build() {
            return new RemoteConfigSettings(this);
        }
    }
}
