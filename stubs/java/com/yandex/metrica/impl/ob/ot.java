/*
 * Stand-in for a Yandex AppMetrica internal class: a string filter.
 * Only what the project's code calls.
 */
package com.yandex.metrica.impl.ob;

public class ot implements vx<String> {
}
