/*
 * Keeps one Toast at a time: every show method cancels the previous toast before building a new
 * long one from the context stored by init.
 */
package com.renvofen.cam.toast;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

  private static Toast toast = null;

  private static Context context;


  /**
   * Must run before any show call, since the stored context goes straight to Toast.makeText.
   */
  public static void init(Context context){
    ToastHelper.context = context;
  }

  public static void show(CharSequence sequence) {
    if (toast != null) {
      toast.cancel();
    }

    toast = Toast.makeText(context, sequence, Toast.LENGTH_LONG);
    toast.show();
  }


  public static void showResId(int resId) {
    if (toast != null) {
      toast.cancel();
    }

    toast = Toast.makeText(context, resId, Toast.LENGTH_LONG);
    toast.show();
  }

  public static void showResIdAgain(int resId) {
    if (toast != null) {
      toast.cancel();
    }

    toast = Toast.makeText(context, resId, Toast.LENGTH_LONG);
    toast.show();
  }
}
