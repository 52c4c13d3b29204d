/*
 * Stand-in for a Yandex AppMetrica internal class: a record that ll converts.
 * Only what the project's code calls.
 */
package com.yandex.metrica.impl.ob;

public class rt {

    public final String a;
    public final String b;
    public final boolean c;
    public final long d;
    public final long e;

    public rt(String a, String b, boolean c, long d, long e) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
    }
}
