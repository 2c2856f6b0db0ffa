package com.branoro.widget.sketchpad.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawing's history: strokes that can be undone, and undone ones that can be redone.
 */
public class CommandUtils {

    private static final CommandUtils INSTANCE = new CommandUtils();

    private final List<DrawDataUtils.DrawData> undoCommandList = new ArrayList<>();
    private final List<DrawDataUtils.DrawData> redoCommandList = new ArrayList<>();

    private CommandUtils() {
    }

    public static CommandUtils getInstance() {
        return INSTANCE;
    }

    public List<DrawDataUtils.DrawData> getUndoCommandList() {
        return undoCommandList;
    }

    public List<DrawDataUtils.DrawData> getRedoCommandList() {
        return redoCommandList;
    }
}
