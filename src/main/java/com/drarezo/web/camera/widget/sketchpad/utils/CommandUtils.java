package com.drarezo.web.camera.widget.sketchpad.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawing's history: the strokes that undo takes back (last first), and those undone that redo
 * puts back. A new stroke empties the redo list.
 */
public final class CommandUtils {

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

    /** A stroke drawn: it can be undone, and nothing undone before can be redone. */
    public void add(DrawDataUtils.DrawData data) {
        undoCommandList.add(data);
        redoCommandList.clear();
    }

    /** Takes the last stroke back out of the drawing; false when there is none. */
    public boolean undo(List<DrawDataUtils.DrawData> drawing) {
        if (undoCommandList.isEmpty()) {
            return false;
        }
        DrawDataUtils.DrawData last = undoCommandList.remove(undoCommandList.size() - 1);
        drawing.remove(last);
        redoCommandList.add(last);
        return true;
    }

    /** Puts the last undone stroke back; false when there is none. */
    public boolean redo(List<DrawDataUtils.DrawData> drawing) {
        if (redoCommandList.isEmpty()) {
            return false;
        }
        DrawDataUtils.DrawData last = redoCommandList.remove(redoCommandList.size() - 1);
        drawing.add(last);
        undoCommandList.add(last);
        return true;
    }
}
