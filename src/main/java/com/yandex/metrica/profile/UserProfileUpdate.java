/*
 * Wraps one patcher object given at construction and returns it unchanged from its getter.
 */
package com.yandex.metrica.profile;

import com.yandex.metrica.impl.ob.pe;

public class UserProfileUpdate<T extends pe> {
    final T a;

    UserProfileUpdate(T value) {
        this.a = value;
    }

    public T getUserProfileUpdatePatcher() {
        return a;
    }
}
