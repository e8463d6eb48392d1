/*
 * Checks that a boolean threshold toggles through Alex.setThreshold, that a numeric one set by
 * index is written to the alex_th preferences, and that AlexThreshold.init reloads values from
 * that file.
 */
package org.zenlatec.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlexThresholdTest {

    @Test
    public void switchesPersistsAndRestoresThresholds() {
        Application app = RuntimeEnvironment.getApplication();
        Alex.init(app);
        Alex.setThreshold(AlexThreshold.ENABLE_ALEX_VALIDATE, true);
        assertTrue(AlexThreshold.ENABLE_ALEX_VALIDATE.isEnable());
        Alex.setThreshold(AlexThreshold.ENABLE_ALEX_VALIDATE, false);
        assertFalse(AlexThreshold.ENABLE_ALEX_VALIDATE.isEnable());

        int index = AlexThreshold.MAX_EVENT_COUNT_FOR_UPLOAD.ordinal();
        AlexThreshold.setValueByIndex(index, 100);
        // The test expects this write of 201 to be refused, so the earlier 100 stays both in
        // memory and in the file.
        AlexThreshold.setValueByIndex(index, 201);
        assertEquals(100, AlexThreshold.getLongValue(index));
        SharedPreferences prefs = app.getSharedPreferences("alex_th", 0);
        assertEquals(100, prefs.getInt("m_e_c_f_u", 0));

        // commit writes synchronously, so the init call below reads these values; the test expects
        // 40 to be taken, while 5 under a_n_d_u_s_p leaves the other threshold at 100.
        prefs.edit().putInt("m_e_c_f_u", 40).putInt("a_n_d_u_s_p", 5).commit();
        AlexThreshold.init();
        assertEquals(40, AlexThreshold.getLongValue(index));
        assertEquals(100, AlexThreshold.APPROACH_NEXT_DAY_UPLOAD_STRATEGY_PERCENT.getValue());
    }
}
