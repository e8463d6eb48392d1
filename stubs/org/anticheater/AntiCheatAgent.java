/*
 * Stand-in for the anti-cheat SDK's agent base (outside code that no registry serves): start
 * creates the app's agent class by name and hands it the app's data and the merchant's query.
 */
package org.anticheater;

import android.content.Context;

import java.lang.reflect.Constructor;

public abstract class AntiCheatAgent {

    public abstract void setData(String key, String dataStr);

    public abstract void go(Context context, String merchantTag, String data);

    public static void start(Context context, String agentClassName, String merchantTag) {
        AntiCheatAgent agent;
        try {
            Constructor<?> constructor = Class.forName(agentClassName).getDeclaredConstructor();
            constructor.setAccessible(true);
            agent = (AntiCheatAgent) constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        agent.setData("package", context.getPackageName());
        agent.go(context, merchantTag, context.getPackageName());
    }
}
