/*
 * Converts between rt and pp.a.h_2 in both directions, copying five values in order, with the
 * third passed through ta.a each way.
 */
package com.yandex.metrica.impl.ob;

public class ll implements lc<rt, pp.a.h_2> {
    public pp.a.h_2 a(rt data) {
        pp.a.h_2 result = new pp.a.h_2();
        result.b = data.a;
        result.c = data.b;
        result.d = ta.a(data.c);
        result.e = data.d;
        result.f = data.e;
        return result;
    }

    @Override
    public rt a(pp.a.h_2 data) {
        return new rt(data.b, data.c, ta.a(data.d), data.e, data.f);
    }

    /**
     * The untyped b casts to rt, so any other argument throws ClassCastException.
     */
    @Override
    public Object b(Object data) {
        return a((rt) data);
    }
}
