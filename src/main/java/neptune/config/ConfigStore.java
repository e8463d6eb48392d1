package neptune.config;

import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.bridevo.sharedpref.LocalPrefs;
import org.welmero.config.RemoteConfigSource;
import org.welmero.extention.PlanetNeptune;

/**
 * Configuration store.
 * It's an common holder for all kind of configuration.
 * @see neptune.config.DefaultConfig
 */
public abstract class ConfigStore {

    /**
     * Values.
     */
    private final HashMap<String, String> values = new HashMap<>(200);

    /**
     * Remote source of configuration.
     */
    private final Set<RemoteConfigSource> sources = Collections.synchronizedSet(new HashSet<RemoteConfigSource>(4));

    /**
     * Object for synchronization lock.
     */
    private byte[] lock  = new byte[0];

    /**
     * Flag of configuration update status.
     */
    private volatile boolean updating = false;

    /**
     * Put a <key, value> pair.
     */
    public synchronized void put(String key, String value) {
        values.put(key, value);
    }

    /**
     * Get the value as String from the key.
     */
    public synchronized String get(String key) {
        return values.get(key);
    }

    /**
     * Remove the value with specific key.
     */
    public synchronized String remove(String key) {
        return values.remove(key);
    }

    /**
     * Drop the cached entry and pass it on to the shared preferences.
     */
    public void persist(Context context, String prefName, String key) {
        remove(key);
        LocalPrefs.remove(context, prefName, key);
    }

    /**
     * Fetch the raw value and parse with the provided parser.
     *
     * @param key Key
     * @param parser Response parser.
     * @param <T> Type of return value.
     *
     * @return Configuration value.
     */
    protected <T> T fetch(String key, Parser<T> parser) {
        // The context is taken from the global holder, so it must be set before any read.
        Context context = PlanetNeptune.getContext();

        // Read memory cache firstly.
        String value = get(key);
        // Lookup order is memory, then disk, then remote sources. An unparsable value at any step
        // falls through to the next step.
        if (null != value) {
            try {
                return parser.parse(value);
            } catch (Exception e) {
                // Cached value could not be parsed
            }
        }

        // Read from disk.
        value = ConfigPrefs.findSource(context, key);
        if (null != value) {
            try {
                return parser.parse(value);
            } catch (Exception e) {
                // Preference item corrupted
            }
        }

        // Read from config source.
        for (RemoteConfigSource source : sources.toArray(new RemoteConfigSource[0])) {
            // Null entries are skipped because refresh adds the given source before checking it
            // for null.
            if (null == source) {
                continue;
            }

            value = source.getStringConfig(key);
            if (null != value) {
                try {
                    return parser.parse(value);
                } catch (Exception ignored) {
                    // Try the next source
                }
            }
        }
        // Null means no source gave a parsable value, and callers then substitute their default.
        return null;
    }

    /**
     * Refresh configuration according to the remote service.
     */
    public void refresh(Context context, RemoteConfigSource remoteStore) {
        // Accept source.
        sources.add(remoteStore);

        synchronized (lock) {
            // The updating flag is volatile so isUpdating sees it without the lock. An exception
            // inside this block leaves it true.
            updating = true;

            // Keys should be lower-case.
            if (null != remoteStore) {
                // All keys.
                for (String module : remoteStore.getAllKeys()) {
                    // Module keys are lower-cased with a fixed locale so versions and sources line
                    // up across devices.
                    module = module.toLowerCase(Locale.US);

                    // Version controlled.
                    long localVersion = ConfigPrefs.getVersionCount(context, module, 0L);
                    long remoteVersion = remoteStore.getCountConfig(module);
                    // A module is only rewritten when the remote version is strictly newer. Equal
                    // or older versions are skipped.
                    if (localVersion < remoteVersion) {
                        // Update module configuration.
                        String[] dynamicKeys = remoteStore.getKeysWithPrefix(module);
                        String sourceId = ConfigPrefs.assignSource(context, module);
                        Map<String, String> map = new HashMap<>();
                        for (String key : dynamicKeys) {
                            String value = remoteStore.getStringConfig(key);
                            if (null != value) {
                                map.put(key, value);
                            }
                        }
                        // An empty result writes nothing, yet the version below still advances.
                        if (!map.isEmpty()) {
                            LocalPrefs.putAll(context, sourceId, map);
                        }

                        // Refresh version code.
                        ConfigPrefs.setVersionCount(context, module, remoteVersion);
                    }
                }
            }

            updating = false;
        }
    }

    public boolean isUpdating() {
        return updating;
    }

    /**
     * Parser for raw config value.
     *
     * @param <T> Parsed type of value.
     */
    public interface Parser<T> {

        T parse(String raw);

    }

    public abstract String getString(String key, String defaultValue);

    public abstract long getLong(String key, long defaultValue);

    public abstract double getDouble(String key, double defaultValue);

}
