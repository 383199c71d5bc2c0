/*
 * Receives either the changed keys through onUpdate or a failure through onError.
 */
package config.remote;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigException;

public interface ConfigUpdateListener {

    void onUpdate(ConfigUpdate configUpdate);

    void onError(FirebaseRemoteConfigException error);
}
