/*
 * Stand-in for a Yandex AppMetrica internal class: a string attribute value.
 * Only what the project's code calls.
 */
package com.yandex.metrica.impl.ob;

public class pb extends pe {

    private final String name;
    private final String value;

    public pb(String name, String value, vo<String> validator, vx<String> filter, op limiter) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
