/*
 * Lazily creates one instance over "global.prop" and builds the cloud address from it: a host
 * looked up by key with a fallback, then the checkupdate.url path appended.
 */
package com.renvofen.cam.guru.cloud;

import android.content.Context;
import android.text.TextUtils;

import org.interlaken.common.a.a_2;

public class CloudConfig extends a_2 {
  private static CloudConfig instance = null;

  private CloudConfig(Context context) {
    super(context, "global.prop");
  }

  /**
   * Double-checked creation: only the first caller's context builds the instance, and contexts
   * passed on later calls are ignored.
   */
  public static CloudConfig getInstance(Context context) {
    if (instance == null) {
      synchronized (CloudConfig.class) {
        if (instance == null) {
          instance = new CloudConfig(context);
        }
      }
    }

    return instance;
  }

  // Picks one of the two cloud hosts at random by the current time
  private String buildCloudUrl() {
    // An even millisecond count gives "cloud.url1" and an odd one gives "cloud.url2".
    String key = "cloud.url" + (System.currentTimeMillis() % 2 + 1);
    return a(key, "http://up1.photoapp.example/");
  }

  public String getCloudUrl() {
    String cloudUrl = buildCloudUrl();
    cloudUrl = TextUtils.isEmpty(cloudUrl) ? "http://up1.photoapp.example/" : cloudUrl;

    // Appended with no separator added, so the host value must end in a slash.
    cloudUrl += a("checkupdate.url", "api/v3");

    return cloudUrl;
  }
}
