package com.system.shield.problems.services;

import com.yandex.metrica.impl.ob.ot;
import com.yandex.metrica.impl.ob.ou;
import com.yandex.metrica.impl.ob.vg;
import com.yandex.metrica.impl.ob.vm;

public class a {

    /**
     * Builds a b_2 for the name, with a vm validator whose label quotes the name.
     */
    public static b_2 a(String name) {
        return new b_2(
            name,
            new vm(200, "String attribute \"" + name + "\""),
            new ot(),
            new ou(new vg(100))
        );
    }
}
