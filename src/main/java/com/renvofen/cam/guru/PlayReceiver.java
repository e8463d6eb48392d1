/*
 * Leaves broadcast handling to the base receiver's onReceive, while the hook a, given intent,
 * context and package name, does nothing.
 */
package com.renvofen.cam.guru;

import android.content.Context;
import android.content.Intent;

import org.guru.openapi.AbstractPlayReceiver;

public class PlayReceiver extends AbstractPlayReceiver {

  @Override
  protected void a(Intent intent, Context context, String packageName) {
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    super.onReceive(context, intent);
  }

}
