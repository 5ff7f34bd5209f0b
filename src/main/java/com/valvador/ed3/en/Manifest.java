/*
 * Holds the JPush message permission name as a string constant.
 */
package com.valvador.ed3.en;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.valvador.ed3.engp.permission.JPUSH_MESSAGE";
    }
}
