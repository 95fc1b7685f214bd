/*
 * Public SM4 state: mode starts at 1, isPadding starts true, and sk holds 32 longs.
 */
package com.velrator.sdk.gm.gmnew;

public class SM4_Context {
    public int mode;

    public long[] sk;

    public boolean isPadding;

    public SM4_Context() {
	this.mode = 1;
	this.isPadding = true;
	this.sk = new long[32];
    }
}
