/*
 * Component factory that pairs a fixed library name with a version string that the extractor reads
 * from the container's Context, producing a new f_2 entry on each call to a().
 */
package com.google.firebase.o;

import android.content.Context;

final class g_2 implements com.google.firebase.components.h {
  private final String a;
  private final h.a_2 b;

  private g_2(String name, h.a_2 extractor) {
    this.a = name;
    this.b = extractor;
  }

  /** Creates a component factory based on a name and version extractor. */
  public static com.google.firebase.components.h b(String name, h.a_2 extractor) {
    return new g_2(name, extractor);
  }

  @Override
  public Object a(com.google.firebase.components.e_2 container) {
    return f_2.a(a, b.a((Context) container.a(Context.class)));
  }
}
