package com.branoro.luckymoney.type;

import com.branoro.luckymoney.R;

/**
 * The kinds of lucky money packet and their codes on the server: 1 lucky (random shares), 2 common
 * (equal shares), 3 directional (for chosen members).
 */
public enum LMType {
    Lucky(1), Common(2), Direct(3);

    private final int type;

    LMType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /** The kind of a code, or null for an unknown code. */
    public static LMType getLmType(int type) {
        for (LMType t : values()) {
            if (t.type == type) {
                return t;
            }
        }
        return null;
    }

    /** The name of a code's kind (a string resource), "lucky money" for an unknown code. */
    public static int getLmTypeName(int type) {
        LMType t = getLmType(type);
        if (t == Lucky) {
            return R.string.lm_fightluck_luckymoney;
        } else if (t == Common) {
            return R.string.lm_common_luckymoney;
        } else if (t == Direct) {
            return R.string.lm_directional_luckymoney;
        }
        return R.string.lm_luckymoney;
    }
}
