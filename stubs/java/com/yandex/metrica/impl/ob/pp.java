/*
 * Stand-in for a Yandex AppMetrica internal class: the message form of rt that ll converts, pp.a.h_2.
 * Only what the project's code calls.
 */
package com.yandex.metrica.impl.ob;

public class pp {

    public static class a {

        public static class h_2 {
            public String b;
            public String c;
            public int d;
            public long e;
            public long f;
        }
    }
}
