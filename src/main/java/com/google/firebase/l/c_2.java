package com.google.firebase.l;

import java.util.concurrent.ThreadFactory;

/** Simple thread factory for the heartbeat background thread. */
final class c_2 implements ThreadFactory {

  private static final c_2 a = new c_2();

  private c_2() {}

  public static ThreadFactory a() {
    return a;
  }

  @Override
  public Thread newThread(Runnable r) {
    // Every heartbeat thread gets this same name, so they are easy to spot in thread dumps.
    return new Thread(r, "heartbeat-information-executor");
  }
}
