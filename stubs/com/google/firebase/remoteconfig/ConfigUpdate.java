package com.google.firebase.remoteconfig;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for Firebase Remote Config's ConfigUpdate (Google's config service cannot be reached
 * here): what a real-time update passes to {@link ConfigUpdateListener#onUpdate(ConfigUpdate)}.
 */
public class ConfigUpdate {
    private final Set<String> mUpdatedKeys;

    ConfigUpdate(Set<String> updatedKeys) {
        mUpdatedKeys = Collections.unmodifiableSet(new LinkedHashSet<>(updatedKeys));
    }

    /**
     * The keys whose fetched value differs from the activated one: added, removed or changed
     * (read-only).
     */
    public Set<String> getUpdatedKeys() {
        return mUpdatedKeys;
    }
}
