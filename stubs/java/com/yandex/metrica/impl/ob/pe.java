/*
 * Stand-in for a Yandex AppMetrica internal class: a profile update value.
 * Only what the project's code calls.
 */
package com.yandex.metrica.impl.ob;

public abstract class pe {
}
