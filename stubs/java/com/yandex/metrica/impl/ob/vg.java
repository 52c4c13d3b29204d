/*
 * Stand-in for a Yandex AppMetrica internal class: a length limit.
 * Only what the project's code calls.
 */
package com.yandex.metrica.impl.ob;

public class vg {

    public vg(int maxLength) {
    }
}
