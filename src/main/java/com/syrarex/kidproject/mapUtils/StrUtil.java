/*
 * Named int constants, all distinct: negative values -1, -3 and -51 to -53, and positive values 50
 * to 56. Being compile-time constants, they can serve as switch cases.
 */
package com.syrarex.kidproject.mapUtils;

public class StrUtil {
    public static final int badnet = -1;
    public static final int others = -3;
    public static final int nullSer = -52;
    public static final int allend = -53;

    public static final int anim = 50;

    public static final int startSearch = 51;
    public static final int endSearch = 52;
    public static final int startDraw = 53;
    public static final int inSearch = 54;
    public static final int fullloc=55;
    public static final int fullSer=56;
    public static final int nullloc=-51;
}
