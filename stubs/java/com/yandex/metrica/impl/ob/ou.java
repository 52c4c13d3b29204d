/*
 * Stand-in for a Yandex AppMetrica internal class: a limiter of string length.
 * Only what the project's code calls.
 */
package com.yandex.metrica.impl.ob;

public class ou implements om {

    public ou(vg limit) {
    }
}
