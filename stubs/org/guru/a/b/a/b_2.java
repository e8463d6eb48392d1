/*
 * Stand-in for org.guru.a.b.a.b_2, the Guru SDK's cache configuration (outside code that no
 * registry serves), built by its nested a_2.
 */
package org.guru.a.b.a;

import android.content.Context;

public class b_2 {

    public static class a_2 {

        public a_2(Context context, String path, String name, int version) {
        }

        public b_2 a() {
            return new b_2();
        }
    }
}
