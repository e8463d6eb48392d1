/*
 * Stand-in for cn.shuzilm.core.Main, the device-fingerprint service's entry (outside code that no
 * registry serves; the service is not rebuilt): it keeps what the agent hands it.
 */
package cn.shuzilm.core;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class Main {

    public static final Map<String, String> data = new HashMap<String, String>();

    public static void a(String key, String value) {
        data.put(key, value);
    }

    public static void a(Context context, String merchantTag, String value) {
        data.put(merchantTag, value);
    }
}
