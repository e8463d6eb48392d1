/*
 * Drives the remote config layer with an in-memory RemoteConfigSource: refresh copies each
 * module's keys into an rm_cf_ preference container, and reads go through memory, disk and the
 * source before falling back to a default. A module is rewritten only when the source reports a
 * higher version than the stored one, and a new module gets the next container by the stored
 * index. The last test reads the same preferences through the service registered with
 * CoreServiceHub.
 */
package neptune.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bridevo.coreservice.CoreServiceHub;
import org.bridevo.sharedpref.LocalPrefs;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.welmero.INeptuneRemoteConfig;
import org.welmero.config.RemoteConfigSource;
import org.welmero.extention.NeptuneConfig;
import org.welmero.extention.PlanetNeptune;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Modules with their versions; a module's keys start with its name. */
    static class Source implements RemoteConfigSource {
        /**
         * Module name to version; getAllKeys lists only these names, not the value keys.
         */
        final Map<String, Long> versions = new HashMap<>();
        /**
         * Config key to value, shared by all modules; getKeysWithPrefix picks out one module's
         * keys by their leading module name.
         */
        final Map<String, String> values = new HashMap<>();

        public String getStringConfig(String key) {
            return values.get(key);
        }

        public String[] getAllKeys() {
            return versions.keySet().toArray(new String[0]);
        }

        public long getCountConfig(String module) {
            return versions.get(module);
        }

        public String[] getKeysWithPrefix(String prefix) {
            List<String> keys = new ArrayList<>();
            for (String key : values.keySet()) {
                if (key.startsWith(prefix)) {
                    keys.add(key);
                }
            }
            return keys.toArray(new String[0]);
        }
    }

    @Before
    public void init() {
        // Runs before each test so that PlanetNeptune is initialised before ConfigFacade is used.
        PlanetNeptune.init(context, new NeptuneConfig(false, null));
    }

    @Test
    public void refreshStoresModulesAndReadsThemBack() {
        Source source = new Source();
        source.versions.put("ads", 2L);
        source.versions.put("fb", 1L);
        source.values.put("ads_num", "7");
        source.values.put("ads_rate", "0.5");
        source.values.put("ads_name", "disk");
        source.values.put("fb_on", "1");
        ConfigStore store = ConfigFacade.get();
        // Refresh writes the ads keys into rm_cf_a and the fb keys into rm_cf_b, as the next two
        // lines check on disk.
        store.refresh(context, source);

        assertEquals("7", LocalPrefs.getString(context, "rm_cf_a", "ads_num", null));
        assertEquals("1", LocalPrefs.getString(context, "rm_cf_b", "fb_on", null));
        // Typed getters parse the stored text: "7" becomes 7 and "0.5" becomes 0.5.
        assertEquals(7L, store.getLong("ads_num", 0L));
        assertEquals(0.5, store.getDouble("ads_rate", 0), 0);

        // A value put in memory wins over the disk copy of the same key.
        store.put("ads_name", "memory");
        assertEquals("memory", store.getString("ads_name", null));
        // persist(context, file, entry) drops the entry from memory and from the file
        source.values.put("ads_name", "remote");
        store.persist(context, "rm_cf_a", "ads_name");
        // With both copies gone the lookup reaches the source, which now answers remote.
        assertEquals("remote", store.getString("ads_name", null));
    }

    @Test
    public void onlyANewerVersionRewritesAModuleInItsOwnContainer() {
        Source source = new Source();
        source.versions.put("vg", 2L);
        source.values.put("vg_k", "a");
        // The first refresh at version 2 writes a into rm_cf_a; the index is then set to 6 for the
        // container check at the end.
        ConfigFacade.get().refresh(context, source);
        LocalPrefs.putInt(context, "module_pref", "pref_current_index", 6);

        source.values.put("vg_k", "b");
        // The value changes but the version stays 2, and the next refresh lowers it to 1; neither
        // counts as newer, so disk still holds a.
        ConfigFacade.get().refresh(context, source);
        source.versions.put("vg", 1L);
        ConfigFacade.get().refresh(context, source);
        assertEquals("a", LocalPrefs.getString(context, "rm_cf_a", "vg_k", null));

        source.versions.put("vg", 3L);
        // Version 3 is higher than the stored one, so the module is rewritten with b and 3 is
        // stored as its version.
        ConfigFacade.get().refresh(context, source);
        assertEquals("b", LocalPrefs.getString(context, "rm_cf_a", "vg_k", null));
        assertEquals(3L, ConfigPrefs.getVersionCount(context, "vg", 0L));
        // a new module takes the next container in turn: index 6 -> "rm_cf_c"
        assertEquals("rm_cf_c", ConfigPrefs.assignSource(context, "new"));
    }

    @Test
    public void lookupGoesMemoryDiskSourcesThenDefault() {
        Source source = new Source();
        source.values.put("lk", "3");
        // Here lk belongs to no module listed in versions, so its 3 is reached only through the
        // source step of the lookup.
        ConfigFacade.get().refresh(context, source);
        LocalPrefs.putString(context, "rm_cf_d", "lk", "2");
        ConfigStore store = ConfigFacade.get();
        store.put("lk", "1");
        // Memory holds 1, so it wins over disk 2 and source 3.
        assertEquals(1L, store.getLong("lk", 9L));
        store.put("lk", "x");
        // A value that does not parse is passed over like a missing one: memory x falls through to
        // disk 2.
        assertEquals(2L, store.getLong("lk", 9L));
        LocalPrefs.putString(context, "rm_cf_d", "lk", "x");
        // Disk now also holds x, so the source value 3 is used.
        assertEquals(3L, store.getLong("lk", 9L));
        source.values.put("lk", "x");
        // All three levels hold x, so the default 9 is returned; getDouble follows the same chain
        // and gives 9.5.
        assertEquals(9L, store.getLong("lk", 9L));
        assertEquals(9.5, store.getDouble("lk", 9.5), 0);
    }

    @Test
    public void clientReadsTheStoreThroughTheServiceHub() throws Exception {
        // Registers the config service with the hub before the client asks for it by name.
        RemoteConfigService.register();
        // Wraps the binder that the hub hands back in the INeptuneRemoteConfig proxy.
        CoreServiceHub.BinderFactory factory = new CoreServiceHub.BinderFactory() {
            public android.os.IInterface create(android.os.IBinder binder) {
                return INeptuneRemoteConfig.RemoteConfigStub.asInterface(binder);
            }
        };
        // Written straight into a container file, then read back through the service as text, long
        // and double.
        LocalPrefs.putString(context, "rm_cf_b", "svc_n", "42");
        INeptuneRemoteConfig config = (INeptuneRemoteConfig) CoreServiceHub.getService(context, "NeptuneRemoteConfigImpl", factory);
        assertEquals("42", config.getStringConfig("svc_n", null));
        assertEquals(42L, config.getLongConfig("svc_n", 0L));
        assertEquals(42.0, config.getDoubleConfig("svc_n", 0), 0);
        assertEquals(-1L, config.getLongConfig("svc_none", -1L));
        // A name with no registered service yields null rather than a proxy.
        assertNull(CoreServiceHub.getService(context, "Other", factory));
    }
}
