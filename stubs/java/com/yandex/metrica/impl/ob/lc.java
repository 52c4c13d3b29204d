/*
 * Stand-in for a Yandex AppMetrica internal class: a two-way converter.
 * Only what the project's code calls.
 */
package com.yandex.metrica.impl.ob;

public interface lc<A, B> {

    A a(B data);

    Object b(Object data);
}
