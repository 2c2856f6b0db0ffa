package com.branoro.model;

import java.util.Comparator;

/**
 * Orders rows by the first letter of their name's pinyin, "#" (not a letter) last, then by pinyin.
 */
public class PinyinComparator implements Comparator<SortModel> {

    @Override
    public int compare(SortModel a, SortModel b) {
        String la = a.getLetters() == null ? "#" : a.getLetters();
        String lb = b.getLetters() == null ? "#" : b.getLetters();
        if (!la.equals(lb)) {
            if (la.equals("#")) {
                return 1;
            }
            if (lb.equals("#")) {
                return -1;
            }
            return la.compareTo(lb);
        }
        String pa = a.getPinyin() == null ? "" : a.getPinyin();
        String pb = b.getPinyin() == null ? "" : b.getPinyin();
        return pa.compareTo(pb);
    }
}
