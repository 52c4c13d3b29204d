/*
 * Collects profile updates through a builder and hands them out as one list. build wraps the
 * builder's list in an unmodifiable view instead of copying it, so callers cannot change a
 * profile's list but do see updates applied to its builder later.
 */
package com.yandex.metrica.profile;

import com.yandex.metrica.impl.ob.pe;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class UserProfile {

    private final List<UserProfileUpdate<? extends pe>> a;

    private UserProfile(List<UserProfileUpdate<? extends pe>> updates) {
        this.a = Collections.unmodifiableList(updates);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public List<UserProfileUpdate<? extends pe>> getUserProfileUpdates() {
        return a;
    }

    public static class Builder {

        private final LinkedList<UserProfileUpdate<? extends pe>> a = new LinkedList<>();

        Builder() {}

        /**
         * Returns the builder itself, so apply calls can be chained.
         */
        public Builder apply(UserProfileUpdate<? extends pe> update) {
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
