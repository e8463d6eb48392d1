package neptune.config;

/**
 * Wrapper for config store.
 */
public class ConfigFacade {

    public static ConfigStore get() {
        // Every call returns the same process-wide instance.
        return DefaultConfig.getInstance();
    }

}
