/*
 * Stand-in for a Yandex AppMetrica internal class: an attribute's name, filter and limiter.
 * Only what the project's code calls.
 */
package com.yandex.metrica.impl.ob;

public class os {

    private final String name;
    private final vx<String> filter;
    private final om limiter;

    public os(String name, vx<String> filter, om limiter) {
        this.name = name;
        this.filter = filter;
        this.limiter = limiter;
    }

    public String a() {
        return name;
    }

    public om b() {
        return limiter;
    }

    public vx<String> c() {
        return filter;
    }
}
