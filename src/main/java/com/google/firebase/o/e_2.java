package com.google.firebase.o;

public final class e_2 {
  /** Returns the string form of {@code d.b_2.f}, or null if its class cannot be loaded. */
  public static String a() {
    // Only NoClassDefFoundError is caught, so callers must handle a null result.
    try {
      return d.b_2.f.toString();
    } catch (NoClassDefFoundError e) {
      return null;
    }
  }
}
