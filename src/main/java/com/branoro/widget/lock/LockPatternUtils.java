package com.branoro.widget.lock;

import java.util.List;

/**
 * A drawn pattern as text: row and column of each cell in order ("001122" for a diagonal), the
 * same text LockBean makes of the other lock view's dots.
 */
public class LockPatternUtils {

    private LockPatternUtils() {
    }

    public static String convertToSequence(List<LockPatternView.Cell> pattern) {
        StringBuilder sb = new StringBuilder();
        if (pattern != null) {
            for (LockPatternView.Cell cell : pattern) {
                sb.append(cell.getRow()).append(cell.getColumn());
            }
        }
        return sb.toString();
    }
}
