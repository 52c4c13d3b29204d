package com.system.shield.problems.services;

import com.yandex.metrica.impl.ob.pe;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class c {

    private final List<d<? extends pe>> a;

    private c(List<d<? extends pe>> updates) {
        // This is a read-only view of the builder's list, not a copy, so later builder adds show
        // through.
        this.a = Collections.unmodifiableList(updates);
    }

    public static b_2 b() {
        return new b_2();
    }

    public List<d<? extends pe>> a() {
        return a;
    }

    public static class b_2 {

        private final LinkedList<d<? extends pe>> a = new LinkedList<>();

        b_2() {}

        public b_2 a(d<? extends pe> update) {
            a.add(update);
            return this;
        }

        /**
         * Every c built from this builder shares the same list.
         */
        public c b() {
            return new c(a);
        }
    }
}
