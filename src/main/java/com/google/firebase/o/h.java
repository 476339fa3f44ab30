package com.google.firebase.o;

import android.content.Context;

import com.google.firebase.components.q;

/** Utility class to create components that publish {@link f_2} entries. */
public class h {
  /** Returns a component that publishes a fixed name and version string. */
  public static com.google.firebase.components.d_2<?> a(String libraryName, String version) {
    // Registers a ready-made entry with no dependencies, so the version is fixed when the
    // component is built.
    return com.google.firebase.components.d_2.g(f_2.a(libraryName, version), f_2.class);
  }

  /** Returns a component whose version string is read from the Context. */
  public static com.google.firebase.components.d_2<?> b(
      String libraryName, a_2<Context> extractor) {
    // Context is declared as a required dependency so g_2 can fetch it from the container when
    // creating the entry.
    com.google.firebase.components.d_2.b_2 builder = com.google.firebase.components.d_2.h(f_2.class);
    builder.b(q.h(Context.class));
    builder.e(g_2.b(libraryName, extractor));
    return builder.c();
  }

  /** Reads a version string from a component. */
  public interface a_2<T> {
    String a(T rawComponent);
  }
}
