/*
 * Decides which kind of heartbeat, if any, is due for a named SDK. The component from b() depends
 * on a Context and on the set of e_2 entries, and its factory builds instances through the
 * package-private constructor. a() asks the provided g_2 twice with one shared timestamp, once for
 * the SDK and once for the app. Both due gives COMBINED, app only gives GLOBAL, SDK only gives
 * SDK, and neither gives NONE.
 */
package com.google.firebase.l;

import android.content.Context;

import com.google.firebase.components.q;
import com.google.firebase.components.w;

import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** Default implementation of {@link f_2}. */
public class d_2 implements f_2 {
  /**
   * The singleton factory is shared by all instances, so every background thread gets the same
   * fixed name.
   */
  private static final ThreadFactory b = c_2.a();

  private com.google.firebase.m.b_2<g_2> a;

  /**
   * The pool has zero core threads, at most one thread and a 30 s keep-alive, so it runs tasks one
   * at a time. Its one thread ends after 30 s idle, and extra tasks wait in the unbounded queue.
   */
  d_2(Context context, Set<e_2> sdkHeartbeatConsumers) {
    // Fully qualified: the nested f_2.a_2 would otherwise hide this package's a_2.
    this(
        new w(com.google.firebase.l.a_2.a(context)),
        sdkHeartbeatConsumers,
        new ThreadPoolExecutor(
            0,
            1,
            30L,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(),
            b));
  }

  d_2(
      com.google.firebase.m.b_2<g_2> storageProvider,
      Set<e_2> sdkHeartbeatConsumers,
      Executor backgroundExecutor) {
    this.a = storageProvider;
  }

  /** Returns the component for {@link f_2}. */
  public static com.google.firebase.components.d_2<f_2> b() {
    com.google.firebase.components.d_2.b_2 builder = com.google.firebase.components.d_2.a(f_2.class);
    builder.b(q.h(Context.class));
    builder.b(q.i(e_2.class));
    builder.e(b_2.b());
    return builder.c();
  }

  @Override
  public f_2.a_2 a(String sdkName) {
    long timeInMillis = System.currentTimeMillis();
    boolean sdkNeedsHeartbeat = a.get().d(sdkName, timeInMillis);
    boolean appNeedsHeartbeat = a.get().c(timeInMillis);
    if (sdkNeedsHeartbeat && appNeedsHeartbeat) {
      return f_2.a_2.COMBINED;
    } else if (appNeedsHeartbeat) {
      return f_2.a_2.GLOBAL;
    } else if (sdkNeedsHeartbeat) {
      return f_2.a_2.SDK;
    }
    return f_2.a_2.NONE;
  }

}
