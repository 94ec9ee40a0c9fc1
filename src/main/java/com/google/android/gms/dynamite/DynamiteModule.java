/*
 * Holds static singletons created once at class load: a private raw map, a private instance, and
 * five public instances sharing one type.
 */
package com.google.android.gms.dynamite;

import java.util.HashMap;

public final class DynamiteModule {
    private static final HashMap f = new HashMap();
    private static final h g = new a_2();
    public static final g a = new b_2();
    public static final g b = new c();
    public static final g c = new d();
    public static final g d = new e();
    public static final g e = new f();
}
