/*
 * Typed reads of one config value, plus an integer source code.
 */
package config.remote;

public interface ConfigValue {
    boolean asBoolean();

    String asString();

    long asLong();

    double asDouble();

    int getSource();
}
