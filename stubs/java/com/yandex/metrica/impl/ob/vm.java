/*
 * Stand-in for a Yandex AppMetrica internal class: a string validator with a length limit and a label.
 * Only what the project's code calls.
 */
package com.yandex.metrica.impl.ob;

public class vm implements vo<String> {

    public vm(int maxLength, String label) {
    }
}
