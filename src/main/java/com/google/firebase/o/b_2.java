package com.google.firebase.o;

/** Component factory that creates {@link c_2} from the container. */
final class b_2 implements com.google.firebase.components.h {

  private static final b_2 a = new b_2();

  private b_2() {}

  public static com.google.firebase.components.h b() {
    return a;
  }

  @Override
  public Object a(com.google.firebase.components.e_2 container) {
    // Pairs every registered f_2 entry with the registry returned by d_2.a().
    return new c_2(container.d(f_2.class), d_2.a());
  }
}
