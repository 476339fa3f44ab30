package com.google.firebase.l;

import android.content.Context;

import com.google.firebase.components.h;

/** Component factory that creates {@link d_2} from the container. */
final class b_2 implements h {

  private static final b_2 a = new b_2();

  private b_2() {}

  public static h b() {
    return a;
  }

  @Override
  public Object a(com.google.firebase.components.e_2 container) {
    // Context is a required dependency; the e_2 components arrive as one set, possibly empty.
    return new d_2(container.a(Context.class), container.d(e_2.class));
  }
}
