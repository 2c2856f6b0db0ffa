package com.branoro.commonui.event;

import java.util.Map;

/** Asks the wallet to pay for a lucky money packet: the pay page's "url" and its "param". */
public class WalletPayLuckyMoneyEvent {
    private final Map<String, String> map;

    public WalletPayLuckyMoneyEvent(Map<String, String> map) {
        this.map = map;
    }

    public Map<String, String> getMap() {
        return map;
    }
}
