/*
 * Tests SharedPref, a static facade that reaches preference files through a service found via
 * CoreServiceHub and reads the file itself when no service is installed. Before install, getters
 * read the file while writes, batches and listeners have no effect. After install, the tested
 * value types, lists, sets, batches and listeners go through the service into the
 * SharedPreferences file of the same name. One test follows getAll over the query path, and the
 * last checks PikaPrefs on top of it.
 */
package org.bridevo.sharedpref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;

import com.renvofen.cam.utils.PikaPrefs;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.bridevo.coreservice.CoreServiceHub;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPrefTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The hub, the service and the store are process-wide; each test starts without them. */
    @Before
    public void uninstall() throws Exception {
        // The hub keeps its resolvers in a static list; emptying it makes the hub forget the
        // service that an earlier test installed.
        Field resolvers = CoreServiceHub.class.getDeclaredField("resolvers");
        resolvers.setAccessible(true);
        ((List<?>) resolvers.get(null)).clear();
        // These names must match the private statics of SharedPref, or getDeclaredField throws and
        // every test fails in this setup.
        for (String name : new String[] {"localService", "localStore"}) {
            Field field = SharedPref.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // Reset so the getAll test can see the service being created again.
        SharedPrefService.initialized = false;
    }

    private SharedPreferences file(String name) {
        // Opens the raw file under SharedPref, to see what really reached disk.
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void withoutServiceGettersReadTheFileAndWritesDoNothing() {
        file("p").edit().putInt("n", 3).putStringSet("s", Collections.singleton("x")).commit();
        // With no service the getter reads the file directly, and a string set comes back as a
        // list.
        assertEquals(3, SharedPref.getInt(context, "p", "n", 0));
        assertEquals(Arrays.asList("x"), SharedPref.getStringList(context, "p", "s"));
        // The write returns false and leaves the file at 3; remove leaves it as well.
        assertFalse(SharedPref.setIntVal(context, "p", "n", 4));
        SharedPref.remove(context, "p", "n");
        assertEquals(3, file("p").getInt("n", 0));
        // contains and getAll do not read the file: they give false and null even though n is
        // stored.
        assertFalse(SharedPref.contains(context, "p", "n"));
        assertNull(SharedPref.getAll(context, "p"));
    }

    @Test
    public void withoutServiceBatchesAndListenersDoNothing() {
        assertNull(SharedPref.getStringSet(context, "p", "s"));
        SharedPref.syncBatchImportStrings(context, "p", Collections.singletonMap("s", "v"));
        SharedPref.syncBatchImportObject(context, "p", new Bundle());
        PrefChangeListener listener = recorder(new ArrayList<String>());
        SharedPref.registerOnSharedPreferenceChangeListener(context, "p", "s", listener);
        SharedPref.registerOnSharedPreferenceChangeListener(context, "p", listener);
        SharedPref.unregisterOnSharedPreferenceChangeListener(context, "p", listener);
        SharedPref.unregisterOnSharedPreferenceChangeListener(context, "p", "s", listener);
        // None of the calls above wrote s to the file.
        assertFalse(file("p").contains("s"));
    }

    @Test
    public void valuesOfEachTypeAreSavedThroughTheService() {
        // Installs the service, which the following calls reach through the hub.
        SharedPref.install(context);
        assertTrue(SharedPref.setStringVal(context, "p", "s", "v"));
        assertTrue(SharedPref.setBooleanVal(context, "p", "b", true));
        assertTrue(SharedPref.setIntVal(context, "p", "i", 7));
        assertTrue(SharedPref.setLongVal(context, "p", "l", 1L << 40));
        assertTrue(SharedPref.setFloatVal(context, "p", "f", 1.5f));
        assertEquals("v", SharedPref.getString(context, "p", "s", null));
        assertTrue(SharedPref.getBoolean(context, "p", "b", false));
        assertEquals(7, SharedPref.getInt(context, "p", "i", 0));
        assertEquals(1L << 40, SharedPref.getLong(context, "p", "l", 0));
        assertEquals(1.5f, SharedPref.getFloat(context, "p", "f", 0), 0);
        // The service writes into the SharedPreferences file of the same name, so the raw file
        // holds the values too.
        assertEquals(7, file("p").getInt("i", 0));
        assertEquals("v", file("p").getString("s", null));
    }

    @Test
    public void getAllComesThroughQueryAllUntilTheServiceIsInProcess() {
        file("p").edit().putString("s", "v").putLong("l", 9L).putStringSet("set", new HashSet<String>(Arrays.asList("a", "b"))).commit();
        SharedPref.install(context);
        // The first call creates the service while asking for it, so it reads the CursorWindow.
        Map<String, ?> all = SharedPref.getAll(context, "p");
        assertTrue(SharedPrefService.initialized);
        assertEquals("v", all.get("s"));
        assertEquals(9L, all.get("l"));
        // Through the query the string set arrives as an ArrayList, so it is compared as a set.
        assertTrue(all.get("set") instanceof ArrayList);
        assertEquals(new HashSet<String>(Arrays.asList("a", "b")), new HashSet<Object>((List<?>) all.get("set")));

        // The service now lives in the process, so this call returns the stored set itself.
        all = SharedPref.getAll(context, "p");
        assertEquals(new HashSet<String>(Arrays.asList("a", "b")), all.get("set"));
    }

    private static PrefChangeListener recorder(final List<String> heard) {
        return new PrefChangeListener() {
            @Override
            public void onChanged(String prefName, String key) {
                // Records each change as prefName/key, so the assertions see both the file and the
                // key.
                heard.add(prefName + "/" + key);
            }
        };
    }

    @Test
    public void listenersHearTheirKeyOrTheWholeFileUntilUnregistered() {
        SharedPref.install(context);
        List<String> keyHeard = new ArrayList<String>();
        List<String> fileHeard = new ArrayList<String>();
        PrefChangeListener onKey = recorder(keyHeard);
        PrefChangeListener onFile = recorder(fileHeard);
        // One listener watches only key a, the other the whole file p.
        SharedPref.registerOnSharedPreferenceChangeListener(context, "p", "a", onKey);
        SharedPref.registerOnSharedPreferenceChangeListener(context, "p", onFile);
        SharedPref.setIntVal(context, "p", "b", 1);
        SharedPref.setIntVal(context, "p", "a", 1);
        // Change notices are posted to the main looper and are heard only after idling it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("p/a"), keyHeard);
        // The file listener hears both writes in order; the key listener hears only a.
        assertEquals(Arrays.asList("p/b", "p/a"), fileHeard);

        SharedPref.unregisterOnSharedPreferenceChangeListener(context, "p", "a", onKey);
        SharedPref.unregisterOnSharedPreferenceChangeListener(context, "p", onFile);
        SharedPref.setIntVal(context, "p", "a", 2);
        shadowOf(Looper.getMainLooper()).idle();
        // After unregistering, the second write of a adds nothing to either list.
        assertEquals(1, keyHeard.size());
        assertEquals(2, fileHeard.size());
    }

    @Test
    public void listsSetsBatchesRemoveAndClear() {
        SharedPref.install(context);
        // A list is kept as a set: duplicates go, and so does the order.
        SharedPref.setStringListVal(context, "p", "l", Arrays.asList("b", "a", "b"));
        List<String> list = SharedPref.getStringList(context, "p", "l");
        assertEquals(2, list.size());
        assertEquals(new HashSet<String>(Arrays.asList("a", "b")), new HashSet<String>(list));
        assertEquals(new HashSet<String>(list), SharedPref.getStringSet(context, "p", "l"));
        // Storing an empty set leaves getStringList returning null, not an empty list.
        SharedPref.setStringSetVal(context, "p", "l", Collections.<String>emptySet());
        assertNull(SharedPref.getStringList(context, "p", "l"));
        // A null set removes the key.
        SharedPref.setStringSetVal(context, "p", "l", null);
        assertFalse(SharedPref.contains(context, "p", "l"));

        Map<String, String> strings = new HashMap<String, String>();
        strings.put("s1", "v1");
        strings.put("s2", "v2");
        // Both the string batch and the Bundle batch can be read back at once, with no looper
        // idling.
        SharedPref.syncBatchImportStrings(context, "p", strings);
        Bundle bundle = new Bundle();
        bundle.putInt("i", 5);
        bundle.putStringArrayList("sl", new ArrayList<String>(Arrays.asList("x")));
        SharedPref.syncBatchImportObject(context, "p", bundle);
        assertEquals("v2", SharedPref.getString(context, "p", "s2", null));
        assertEquals(5, SharedPref.getInt(context, "p", "i", 0));
        // An ArrayList of strings from the Bundle reads back as a list.
        assertEquals(Arrays.asList("x"), SharedPref.getStringList(context, "p", "sl"));

        SharedPref.remove(context, "p", "s1");
        assertFalse(SharedPref.contains(context, "p", "s1"));
        // containsSafe sees the key that remains after s1 was removed.
        assertTrue(SharedPref.containsSafe(context, "p", "s2"));
        SharedPref.clear(context, "p");
        // clear empties the raw file.
        assertEquals(0, file("p").getAll().size());
    }

    @Test
    public void pikaPrefsKeepsTheAppSettings() {
        SharedPref.install(context);
        // An absent key gives the default passed in.
        assertFalse(PikaPrefs.getBoolean(context, "isNotAutoSave", false));
        PikaPrefs.setBoolean(context, "isNotAutoSave", true);
        PikaPrefs.setInt(context, "videoSeekTime", 1200);
        assertTrue(PikaPrefs.getBoolean(context, "isNotAutoSave", false));
        assertEquals(1200, PikaPrefs.getInt(context, "videoSeekTime", -1));
        // PikaPrefs keeps its settings in the default_pika_shared file.
        assertTrue(file("default_pika_shared").getBoolean("isNotAutoSave", false));
        assertEquals(1200, file("default_pika_shared").getInt("videoSeekTime", -1));
    }
}
