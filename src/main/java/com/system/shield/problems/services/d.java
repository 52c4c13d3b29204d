package com.system.shield.problems.services;

import com.yandex.metrica.impl.ob.pe;

/**
 * Holds one pe value, fixed at construction.
 */
public class d<T extends pe> {
    final T a;

    d(T value) {
        this.a = value;
    }

    public T a() {
        return a;
    }
}
