/*
 * Lets an implementing type report an integer version through getVersion.
 */
package config.remote;

public interface Versioned {

    int getVersion();
}
