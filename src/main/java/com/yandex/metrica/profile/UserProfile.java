package com.yandex.metrica.profile;

import com.yandex.metrica.impl.ob.pe;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class UserProfile {

    private final List<UserProfileUpdate<? extends pe>> a;

    private UserProfile(List<UserProfileUpdate<? extends pe>> updates) {
        // This is a read-only view of the builder's list, not a copy, so later builder adds show
        // through.
        this.a = Collections.unmodifiableList(updates);
    }

    public static b_2 b() {
        return new b_2();
    }

    public List<UserProfileUpdate<? extends pe>> a() {
        return a;
    }

    public static class b_2 {

        private final LinkedList<UserProfileUpdate<? extends pe>> a = new LinkedList<>();

        b_2() {}

        public b_2 apply(UserProfileUpdate<? extends pe> update) {
            a.add(update);
            return this;
        }

        /**
         * Every UserProfile built from this builder shares the same list.
         */
        public UserProfile build() {
            return new UserProfile(a);
        }
    }
}
