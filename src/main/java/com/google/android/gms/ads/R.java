package com.google.android.gms.ads;

public final class R {

    public static final class styleable {
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        /**
         * Each AdsAttrs_ index constant above is a slot in this array.
         */
        public static final int[] AdsAttrs = new int[]{
                2130772047, 2130772048, 2130772049};
    }
}
