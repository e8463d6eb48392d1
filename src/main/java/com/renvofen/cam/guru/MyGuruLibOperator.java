/*
 * Forwards the context, session and cache configuration to the base operator. Here a and c do
 * nothing, b and e defer to the base, and d returns the CloudConfig URL obtained with the context
 * from org.uma.a_2.a().
 */
package com.renvofen.cam.guru;

import android.content.Context;

import com.renvofen.cam.guru.cloud.CloudConfig;

import org.guru.openapi.AbstractGuruLibOperator;

public class MyGuruLibOperator extends AbstractGuruLibOperator {

  public MyGuruLibOperator(
      Context context, org.guru.openapi.c_2 session, org.guru.a.b.a.b_2.a_2 cacheConfig){
    super(context, session, cacheConfig);
  }

  @Override
  protected void a() {

  }

  @Override
  protected void b() {
    super.b();
  }

  @Override
  protected void c() {

  }

  @Override
  protected void e() {
    super.e();
  }

  @Override
  public String d() {
    return CloudConfig.getInstance(org.uma.a_2.a()).getCloudUrl();
  }
}
