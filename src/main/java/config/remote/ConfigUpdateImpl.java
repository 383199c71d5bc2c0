/*
 * ConfigUpdate that stores the given key set by reference and throws NullPointerException for
 * null.
 */
package config.remote;

import java.util.Set;

final class ConfigUpdateImpl extends ConfigUpdate {
    private final Set<String> updatedKeys;

    ConfigUpdateImpl(Set<String> set) {
        if (set != null) {
            this.updatedKeys = set;
        } else {
            throw new NullPointerException("Null updatedKeys");
        }
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Any ConfigUpdate subtype can be equal, compared only by its getUpdatedKeys set.
        if (!(obj instanceof ConfigUpdate)) {
            return false;
        }
        return this.updatedKeys.equals(((ConfigUpdate) obj).getUpdatedKeys());
    }

    public Set<String> getUpdatedKeys() {
        return this.updatedKeys;
    }

    public int hashCode() {
        // Equal key sets give equal hashes, matching equals; the XOR with 1000003 does not change
        // that.
        return this.updatedKeys.hashCode() ^ 1000003;
    }

    public String toString() {
        return "ConfigUpdate{updatedKeys=" + this.updatedKeys + "}";
    }
}
