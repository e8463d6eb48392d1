/*
 * Checks an event code and its Bundle of parameters before use, and can pause briefly when an
 * event record has neither a usable user id nor a usable device id. validateBundle accepts only
 * positive odd codes and at most 60 keys. It hands each key-value pair to ParamChecker, telling it
 * whether the code permits longer values.
 */
package alex.validate;

import alex.core.EventRecord;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.Iterator;
import java.util.Set;

import org.zenlatec.analytics.biz.core.domain.AppEvent;

/**
 * 验证事件的合法性.
 */
public class EventValidator {

    private static SparseArray<String> eventNames = new SparseArray<String>();

    public static boolean validateBundle(int code, Bundle params) {
        boolean result = false;
        // Example: code 3 passes, while 4 and -3 fail; a passing code with a null Bundle returns
        // true without any checks.
        if (code > 0 && code % 2 != 0) {
            result = true;
            if (null != params) {
                Set<String> keys = params.keySet();
                if (keys.size() > 60) {
                    return false;
                }

                boolean longValuesAllowed = allowsLongValues(code);

                for (String key : keys) {
                    // The first failing key stops the loop; ParamChecker may also rewrite an
                    // oversized string in params, or throw for a key longer than 60.
                    if (!checkParamForCode(code, key, params.get(key), params, longValuesAllowed)) {
                        return false;
                    }

                }
            }
        }

        return result;
    }

    private static boolean checkParamForCode(int code, String key, Object param, Bundle params, boolean longValuesAllowed) {
        return ParamChecker.validateParam(codeToString(code), key, param, params, longValuesAllowed);
    }

    public static boolean checkParam(String key, Object param, Bundle params, boolean longValuesAllowed) {
        // Validates without an event code, so any error text names the type as "-1".
        return ParamChecker.validateParam(codeToString(-1), key, param, params, longValuesAllowed);
    }


    // 这些事件码的参数值允许更长
    private static boolean allowsLongValues(int code) {

        return code == 67298165 || code == 67304821;
    }

    private static String codeToString(int code) {
        return String.valueOf(code);
    }

    public static void applyEvent(final AppEvent event, final Bundle params, final Set<String> labels) {

    }

    private static long sleepMillis = 1000;

    /**
     * 如果存在不完整的实体,则延时等待
     * @param event
     * @return 事件标识为空时返回true, 否则返回false
     */
    public static boolean waitIfIncomplete(EventRecord event) {
        if (TextUtils.isEmpty(event.getId())) {
            return true;
        }

        String user = event.getUid();
        String device = event.getAndroidId();

        // Sleeps only when both identifiers are unusable; an interruption restores the interrupt
        // flag and the method still returns false.
        if ((!validUid(user)) && (!validAndroidIdentifier(device))) {
            try {
                Thread.sleep(sleepMillis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return false;
    }

    private static boolean validUid(String user) {
        // The literal string "null", in any letter case, counts as missing.
        return !TextUtils.isEmpty(user) && !user.equalsIgnoreCase("null");
    }

    private static boolean validAndroidIdentifier(String device) {
        return !TextUtils.isEmpty(device) && !device.equalsIgnoreCase("null");
    }

}
