/*
 * Holds the set of updated config keys; create returns a ConfigUpdateImpl, which rejects null.
 */
package config.remote;

import java.util.Set;

public abstract class ConfigUpdate {
    public static ConfigUpdate create(Set<String> updatedKeys) {
        return new ConfigUpdateImpl(updatedKeys);
    }

    public abstract Set<String> getUpdatedKeys();
}
