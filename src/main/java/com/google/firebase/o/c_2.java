/*
 * Joins library name/version pairs into a user agent string. The set injected at construction is
 * formatted once and cached. Each call to a() then appends the current entries of the d_2 registry
 * after a space, only when that registry has any.
 */
package com.google.firebase.o;

import com.google.firebase.components.q;

import java.util.Iterator;
import java.util.Set;

/** Builds a user agent string from the registered {@link f_2} entries. */
public class c_2 implements i {
  private final String a;

  private final d_2 b;

  c_2(Set<f_2> libraryVersions, d_2 registry) {
    this.a = d(libraryVersions);
    this.b = registry;
  }

  public static com.google.firebase.components.d_2<i> b() {
    com.google.firebase.components.d_2.b_2 builder = com.google.firebase.components.d_2.a(i.class);
    builder.b(q.i(f_2.class));
    builder.e(b_2.b());
    return builder.c();
  }

  private static String d(Set<f_2> versions) {
    StringBuilder userAgent = new StringBuilder();
    Iterator<f_2> iterator = versions.iterator();
    while (iterator.hasNext()) {
      f_2 version = iterator.next();
      // Entries are separated by single spaces in set iteration order, so (x, 1.0) and (y, 2) give
      // "x/1.0 y/2". An empty set gives an empty string.
      userAgent.append(version.b()).append('/').append(version.c());
      if (iterator.hasNext()) {
        userAgent.append(' ');
      }
    }

    return userAgent.toString();
  }

  @Override
  public String a() {
    if (b.b().isEmpty()) {
      return a;
    }
    return a + " " + d(b.b());
  }
}
