/*
 * Watches screen-on, screen-off and user-present broadcasts and forwards each to one
 * ScreenStateListener. start stores the listener, registers the receiver at most once, then
 * reports the current screen state through PowerManager, so the listener learns the state without
 * waiting for a broadcast. The inner receiver reads the listener field at each broadcast, so a
 * later start swaps the target without registering again. stop unregisters only when this instance
 * registered, and start may follow it again.
 */
package com.renvofen.cam.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

public class ScreenStateMonitor {

    private Context context;
    private ScreenReceiver receiver;
    private ScreenStateListener listener;
    /**
     * Per instance, so stop() unregisters only the receiver that this instance's start()
     * registered.
     */
    private boolean registered = false;

    public interface ScreenStateListener {

        void onScreenOn();

        void onScreenOff();

        void onUserPresent();
    }

    /**
     * The receiver is built once here and reused by every start and stop pair of this instance.
     */
    public ScreenStateMonitor(Context context) {
        this.context = context;
        receiver = new ScreenReceiver();
    }

    public void start(ScreenStateListener listener) {
        this.listener = listener;
        registerReceiver();
        notifyScreenState();
    }

    private void notifyScreenState() {
        PowerManager powerManager = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
        // Reads the state at this moment; with a null listener nothing is reported.
        if (powerManager.isScreenOn()) {
            if (this.listener != null) {
                this.listener.onScreenOn();
            }
        }
        else {
            if (this.listener != null) {
                this.listener.onScreenOff();
            }
        }
    }

    public void stop() {
        if (registered) {
            this.context.unregisterReceiver(this.receiver);
            // Cleared so a later start registers again and a second stop does nothing.
            registered = false;
        }
    }

    private void registerReceiver() {
        if (!registered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            this.context.registerReceiver(this.receiver, filter);
            registered = true;
        }
    }

    private class ScreenReceiver extends BroadcastReceiver {
        /**
         * Holds the action of the most recent broadcast; only onReceive reads it.
         */
        private String lastAction = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            this.lastAction = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(this.lastAction)) {
                listener.onScreenOn();
            }
            else if (Intent.ACTION_SCREEN_OFF.equals(this.lastAction)) {
                listener.onScreenOff();
            }
            else if (Intent.ACTION_USER_PRESENT.equals(this.lastAction)) {
                listener.onUserPresent();
            }
        }
    }
}
