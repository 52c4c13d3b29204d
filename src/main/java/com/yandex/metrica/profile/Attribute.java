package com.yandex.metrica.profile;

import com.yandex.metrica.impl.ob.ot;
import com.yandex.metrica.impl.ob.ou;
import com.yandex.metrica.impl.ob.vg;
import com.yandex.metrica.impl.ob.vm;

public class Attribute {

    /**
     * Builds a StringAttribute for the name, with a vm validator whose label quotes the name.
     */
    public static StringAttribute customString(String name) {
        // Each call creates fresh vm, ot, ou and vg objects, so two attributes with the same name
        // share none of them.
        return new StringAttribute(
            name,
            new vm(200, "String attribute \"" + name + "\""),
            new ot(),
            new ou(new vg(100))
        );
    }
}
