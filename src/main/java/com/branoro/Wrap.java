package com.branoro;

/**
 * The settings of this build of the app that the IM and the wallet need: the delimiter between
 * the two uids of a one-to-one session id, and the wallet server.
 */
public final class Wrap {

    private static final String SID_DELIMITER = "#";
    private static final String WALLET_API = "https://wallet.example/";

    private Wrap() {
    }

    public static String getSidDelimiter() {
        return SID_DELIMITER;
    }

    public static String getWalletApi() {
        return WALLET_API;
    }
}
