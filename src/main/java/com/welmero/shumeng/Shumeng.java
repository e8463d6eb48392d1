/*
 * Implements AntiCheatAgent's setData and go by passing their arguments unchanged to Main.a
 * overloads; the private constructor keeps other classes from calling new on it.
 */
package com.welmero.shumeng;

import android.content.Context;
import android.support.annotation.Keep;

import cn.shuzilm.core.Main;

import org.anticheater.AntiCheatAgent;

@Keep
public class Shumeng extends AntiCheatAgent {
    private Shumeng() {
    }

    @Override
    public void setData(String key, String dataStr) {
        Main.a(key, dataStr);
    }

    @Override
    public void go(Context context, String merchantTag, String data) {
        Main.a(context, merchantTag, data);
    }
}
