/*
 * Stand-in for the Guru SDK's install-referrer receiver (outside code that no registry serves):
 * hands each broadcast to the app's hook with the app's package name.
 */
package org.guru.openapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class AbstractPlayReceiver extends BroadcastReceiver {

    protected abstract void a(Intent intent, Context context, String packageName);

    @Override
    public void onReceive(Context context, Intent intent) {
        a(intent, context, context.getPackageName());
    }
}
