/*
 * Stand-in for a Yandex AppMetrica internal class: a limiter wrapper.
 * Only what the project's code calls.
 */
package com.yandex.metrica.impl.ob;

public class op {

    public op(om limiter) {
    }
}
