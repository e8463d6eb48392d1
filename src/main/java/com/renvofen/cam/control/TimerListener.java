package com.renvofen.cam.control;

// Timer listener
public interface TimerListener {

    // Start
    void onStart();

    /**
     * Called on each timer tick with the current time value.
     */
    void onTick(long time);

    // stop timer
    void onStop();

    // Jump the time
    void onSeek(long time);
}
