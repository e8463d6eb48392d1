/*
 * Keeps only the application context of whatever context is passed in; the string callback a does
 * nothing.
 */
package com.renvofen.cam.guru;

import android.content.Context;

public class GuruSessionContext extends org.guru.openapi.c_2 {
  public GuruSessionContext(Context context) {
    appContext = context.getApplicationContext();
  }

  @Override
  protected void a(String s) {

  }

  private Context appContext;
}
