/*
 * Pins down EventValidator's rules: when waitIfIncomplete returns at once or only after a wait,
 * which event codes and bundle keys validateBundle accepts, and how string values longer than the
 * allowed length are replaced.
 */
package alex.validate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import alex.core.EventRecord;
import alex.exception.ValidationException;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventValidatorTest {

    /**
     * Puts a String, or otherwise an int array, under the key, so the key and the value type can
     * be varied separately.
     */
    private static Bundle with(String key, Object value) {
        Bundle b = new Bundle();
        if (value instanceof String) {
            b.putString(key, (String) value);
        } else {
            b.putIntArray(key, (int[]) value);
        }
        return b;
    }

    /**
     * A new char array is all '\0', so replacing it yields n 'x' characters.
     */
    private static String chars(int n) {
        return new String(new char[n]).replace('\0', 'x');
    }

    @Test
    public void waitsOnlyForRecordsWithoutIdentifiers() {
        assertTrue(EventValidator.waitIfIncomplete(new EventRecord("", null, null)));
        long start = System.nanoTime();
        // The literal text "null" in the last field does not trigger the wait: false comes back in
        // under 0.9 s.
        assertFalse(EventValidator.waitIfIncomplete(new EventRecord("1", "u", "null")));
        assertTrue(System.nanoTime() - start < 900000000L);
        start = System.nanoTime();
        // With "NULL" and an empty string the answer is still false, but only after at least 0.9
        // s.
        assertFalse(EventValidator.waitIfIncomplete(new EventRecord("1", "NULL", "")));
        assertTrue(System.nanoTime() - start >= 900000000L);
    }

    @Test
    public void acceptsOnlyOddPositiveCodesAndValidKeys() {
        // Codes 0, -3 and 4 fail and 5 passes, so a code must be positive and odd.
        assertFalse(EventValidator.validateBundle(0, null));
        assertFalse(EventValidator.validateBundle(-3, null));
        assertFalse(EventValidator.validateBundle(4, null));
        assertTrue(EventValidator.validateBundle(5, null));

        Bundle many = new Bundle();
        // 61 entries is one too many; removing one leaves 60, which passes.
        for (int i = 0; i < 61; i++) {
            many.putInt("k" + i, i);
        }
        assertFalse(EventValidator.validateBundle(5, many));
        many.remove("k0");
        assertTrue(EventValidator.validateBundle(5, many));

        // A key may start with $ or a letter; a leading digit or underscore, a space, an empty key
        // or an int-array value all fail.
        assertTrue(EventValidator.validateBundle(5, with("$a", "v")));
        assertFalse(EventValidator.validateBundle(5, with("1a", "v")));
        assertFalse(EventValidator.validateBundle(5, with("_a", "v")));
        assertFalse(EventValidator.validateBundle(5, with("a b", "v")));
        assertFalse(EventValidator.validateBundle(5, with("", "v")));
        assertFalse(EventValidator.validateBundle(5, with("a", new int[] {1})));
        // A 60-character key passes, but 61 characters throws ValidationException instead of
        // returning false.
        assertTrue(EventValidator.validateBundle(5, with(chars(60), "v")));
        try {
            EventValidator.validateBundle(5, with(chars(61), "v"));
            fail();
        } catch (ValidationException expected) {
        }
    }

    @Test
    public void allowsLongerValuesOnlyForTheTwoEventCodes() {
        // Codes 67298165 and 67304821 allow 10240 characters per value; an ordinary code such as 5
        // allows 1024.
        int[] codes = {67298165, 67304821, 5};
        int[] limits = {10240, 10240, 1024};
        for (int i = 0; i < codes.length; i++) {
            Bundle b = with("a", chars(limits[i]));
            b.putString("b", chars(limits[i] + 1));
            assertTrue(EventValidator.validateBundle(codes[i], b));
            assertEquals(limits[i], b.getString("a").length());
            // A value one over the limit is replaced rather than rejected, e.g. for code 5 a
            // 1025-character value becomes "AA_error_code_2_1025"; a value exactly at the limit is
            // kept.
            assertEquals("AA_error_code_2_" + (limits[i] + 1), b.getString("b"));
        }
    }
}
