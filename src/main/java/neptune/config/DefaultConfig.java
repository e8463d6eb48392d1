/*
 * Serves typed config lookups from one shared instance: each getter passes the inherited lookup a
 * parser, and a null result yields the caller's default. A null comes back when no tier holds the
 * key or when every stored value fails to parse.
 */
package neptune.config;

class DefaultConfig extends ConfigStore {

    /**
     * Single instance.
     */
    private static DefaultConfig instance = new DefaultConfig();

    public static DefaultConfig getInstance() {
        return instance;
    }

    private DefaultConfig() {
    }

    @Override
    public String getString(String key, String defaultValue) {
        String value = fetch(key, new Parser<String>() {
            @Override
            public String parse(String raw) {
                return raw;
            }
        });

        return null != value ? value : defaultValue;
    }

    @Override
    public long getLong(String key, long defaultValue) {
        // A value that Long.parseLong rejects makes fetch move on to the next tier; for example a
        // cached "abc" followed by a stored "42" returns 42.
        Long value = fetch(key, new Parser<Long>() {
            @Override
            public Long parse(String raw) {
                return Long.parseLong(raw);
            }
        });

        return null != value ? value : defaultValue;
    }

    @Override
    public double getDouble(String key, double defaultValue) {
        Double value = fetch(key, new Parser<Double>() {
            @Override
            public Double parse(String raw) {
                return Double.parseDouble(raw);
            }
        });

        return null != value ? value : defaultValue;
    }

    @Override
    protected <T> T fetch(String key, Parser<T> parser) {
        return 0 == 0 ? super.fetch(key, parser) : null;
    }

}
