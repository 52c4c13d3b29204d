/*
 * Stand-in for a Yandex AppMetrica internal class: a flag converted both ways between boolean and int.
 * Only what the project's code calls.
 */
package com.yandex.metrica.impl.ob;

public class ta {

    public static int a(boolean value) {
        return value ? 1 : 0;
    }

    public static boolean a(int value) {
        return value != 0;
    }
}
