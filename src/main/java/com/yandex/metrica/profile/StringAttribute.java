/*
 * Holds a named string attribute and turns values into profile updates. The constructor wraps the
 * name, filter and limiter in an os and keeps the validator apart; withValue builds a pb from the
 * os parts, the value and the validator, and wraps it in a UserProfileUpdate.
 */
package com.yandex.metrica.profile;

import com.yandex.metrica.impl.ob.om;
import com.yandex.metrica.impl.ob.op;
import com.yandex.metrica.impl.ob.os;
import com.yandex.metrica.impl.ob.pb;
import com.yandex.metrica.impl.ob.pe;
import com.yandex.metrica.impl.ob.vo;
import com.yandex.metrica.impl.ob.vx;

public class StringAttribute {

    private final os b;
    private final vo<String> a;

    StringAttribute(String name, vo<String> validator, vx<String> filter, om limiter) {
        this.b = new os(name, filter, limiter);
        this.a = validator;
    }

    public UserProfileUpdate<? extends pe> withValue(String value) {
        return new UserProfileUpdate<>(new pb(
            b.a(), value, a, b.c(), new op(b.b())
        ));
    }
}
