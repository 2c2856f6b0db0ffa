/*
 * Maps the two SSL modes to fixed integer codes 0 and 1, read through getint.
 */
package org.android.spdy;

enum SslMod {
    /** no ssl  */
    SLIGHT_SLL_NOT_ENCRYT(0),
    SLIGHT_SSL_0_RTT(1);

    private int code;

    SslMod(int c) {
        code = c;
    }

    final int getint() {
        return code;
    }
}
