/*
 * Holds a custom payment broadcast permission name as a string constant.
 */
package com.elnotro.google.mxm;

public final class Manifest {
    public static final class permission {
        public static final String PAYMENT_BROADCAST_PERMISSION = "com.gamebegin.starlightlegend.en.fortumo.PAYMENT_BROADCAST_PERMISSION";
    }
}
