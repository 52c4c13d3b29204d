/*
 * Stand-in for a Yandex AppMetrica internal class: a value filter.
 * Only what the project's code calls.
 */
package com.yandex.metrica.impl.ob;

public interface vx<T> {
}
