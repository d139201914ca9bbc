// Google Play services stand-in: the not-null check.
package com.google.android.gms.common.internal;

public final class bh {
    public static <T> T a(T reference) {
        if (reference == null) throw new NullPointerException("null reference");
        return reference;
    }
}
