/*
 * Validates single event parameters. A key must be non-empty, at most 60 characters long, start
 * with a letter or $, and contain no whitespace. A value must be null, a Number, a String or a
 * Boolean. Oversized strings are not rejected; they are logged through ErrorLogger and replaced
 * with an error marker.
 */
package alex.validate;

import alex.core.ErrorLogger;
import alex.exception.ValidationException;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.List;

@SuppressLint("LongLogTag")
public class ParamChecker {

    private static boolean isPrimitiveValue(Object param){
        return param instanceof Number || param instanceof String || param instanceof Boolean;
    }
    /**
     * 验证一个参数
     */
    public static boolean validateParam(String type , String key, final Object param, Bundle bundle, boolean longValuesAllowed) {
        // The value is examined, and possibly rewritten, only after the key passes.
        return (validateKey(type, key, param) && validateValueSize(type, key, param, bundle, longValuesAllowed));
    }

    /**
     * 验证key是否合法
     */
    private static boolean validateKey(String type, String key, final Object param) {
        boolean result = false;

        if (!TextUtils.isEmpty(key)) {
            int len = key.length();
            if (len >60) {
                // Unlike the other key failures, this one throws instead of returning false.
                throw new ValidationException(type+" parameter key \"" + key + "\" length can not greater than 60, "+" current is " + len);
            }
            // A key whose first character is not a letter or $, e.g. "1a" or "_x", fails here.
            if (key.matches("[^a-zA-Z$]+.*")) {
                return false;
            }
            if (key.matches(".*\\s.*")) {
                return false;
            }
            result = true;
        }

        return result;
    }

    public static boolean checkValue(int position, String value, List<String> values) {
        boolean checked = true;
        // Only null fails; oversized values still pass, e.g. a 2000-character value becomes
        // "AA_error_code_2_2000" in values.
        if (value == null) {
            checked = false;
        } else if (value.length() > 1024) {
            ErrorLogger.log(2);
            String error = "AA_error_code_2_" + value.length();
            // Replaces the entry in place, so position must be a valid index of values.
            values.set(position, error);
        } else if (value.length() > 512) {
            ErrorLogger.log(1);
        }
        return checked;
    }

    /**
     * 验证value大小是否合格
     */
    private static boolean validateValueSize(String type, String key, final Object param, Bundle params, boolean longValuesAllowed) {
        boolean result = false;

        if (null==param || isPrimitiveValue(param)) {
            result = true;
            if (param instanceof String) {
                int len = ((String) param).length();
                // Limits are 10240 characters when long values are allowed and 1024 otherwise;
                // e.g. a 1500-character value without the allowance becomes "AA_error_code_2_1500"
                // under the same key in params.
                if (longValuesAllowed && len > 1024*10 || !longValuesAllowed && len > 1024) {
                    ErrorLogger.log(2);
                    String error = "AA_error_code_2_" + len;
                    params.putString(key, error);
                }else if(!longValuesAllowed && len>512) {
                    ErrorLogger.log(1);
                }
            }
        }

        return result;
    }
}
