package com.google.firebase.l;

import android.content.Context;

/** Supplies the {@link g_2} for a context on request. */
final class a_2 implements com.google.firebase.m.b_2<g_2> {
  private final Context a;

  private a_2(Context context) {
    this.a = context;
  }

  public static com.google.firebase.m.b_2<g_2> a(Context context) {
    return new a_2(context);
  }

  @Override
  public g_2 get() {
    // Each get() asks g_2.a for the context's storage; this class keeps no cached instance.
    return g_2.a(a);
  }
}
