/*
 * Stand-in for a Yandex AppMetrica internal class: a value validator.
 * Only what the project's code calls.
 */
package com.yandex.metrica.impl.ob;

public interface vo<T> {
}
