package org.welmero.config;

/**
 * A remote configuration that ConfigStore.refresh reads, handed in by refresh's caller. Each
 * module key carries a version count and prefixes the keys of its values.
 */
public interface RemoteConfigSource {

    String getStringConfig(String key);

    String[] getAllKeys();

    long getCountConfig(String module);

    /**
     * Gives one module's value keys when passed that module's key as the prefix.
     */
    String[] getKeysWithPrefix(String prefix);
}
