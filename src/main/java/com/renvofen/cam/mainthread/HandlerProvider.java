/*
 * Creates one main-looper Handler on the first getHandler call and returns that same handler
 * afterwards.
 */
package com.renvofen.cam.mainthread;

import android.os.Handler;
import android.os.Looper;

public final class HandlerProvider {

  private static Handler handler;

  public static Handler getHandler() {
    if (null == handler) {
      handler = new Handler(Looper.getMainLooper());
    }
    return handler;
  }
}
