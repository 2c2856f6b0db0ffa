package com.branoro.widget.sketchpad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.branoro.widget.sketchpad.impl.DrawViewInterface;
import com.branoro.widget.sketchpad.type.SketchCanvasAction;
import com.branoro.widget.sketchpad.utils.CommandUtils;
import com.branoro.widget.sketchpad.utils.DrawDataUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Drawing freehand over a picture in the chosen colour, with undo, redo and reset.
 */
public class DrawView extends View implements DrawViewInterface {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color;
    private DrawDataUtils.DrawData current;

    public DrawView(Context context) {
        this(context, null);
    }

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    private static List<DrawDataUtils.DrawData> strokes() {
        return DrawDataUtils.getInstance().getSaveDrawDataList();
    }

    public void changePaintColor(int color) {
        this.color = color;
    }

    /** Shows the strokes read into DrawDataUtils. */
    public void drawFromData() {
        invalidate();
    }

    /** Makes the strokes shown now the start of the history. */
    public void addCommand() {
        CommandUtils.getInstance().getUndoCommandList().clear();
        CommandUtils.getInstance().getUndoCommandList().addAll(strokes());
        CommandUtils.getInstance().getRedoCommandList().clear();
    }

    public void setCanvasCode(SketchCanvasAction action) {
        switch (action) {
            case CANVAS_UNDO:
                undo();
                break;
            case CANVAS_REDO:
                redo();
                break;
            case CANVAS_RESET:
                reset();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                current = new DrawDataUtils.DrawData(color);
                current.points.add(new float[]{event.getX(), event.getY()});
                strokes().add(current);
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    current.points.add(new float[]{event.getX(), event.getY()});
                }
                break;
            case MotionEvent.ACTION_UP:
                if (current != null) {
                    CommandUtils.getInstance().getUndoCommandList().add(current);
                    CommandUtils.getInstance().getRedoCommandList().clear();
                    current = null;
                }
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (DrawDataUtils.DrawData stroke : strokes()) {
            paint.setColor(stroke.color);
            canvas.drawPath(stroke.toPath(), paint);
        }
    }

    @Override
    public void undo() {
        List<DrawDataUtils.DrawData> undo = CommandUtils.getInstance().getUndoCommandList();
        if (!undo.isEmpty()) {
            DrawDataUtils.DrawData last = undo.remove(undo.size() - 1);
            strokes().remove(last);
            CommandUtils.getInstance().getRedoCommandList().add(last);
        }
    }

    @Override
    public void redo() {
        List<DrawDataUtils.DrawData> redo = CommandUtils.getInstance().getRedoCommandList();
        if (!redo.isEmpty()) {
            DrawDataUtils.DrawData last = redo.remove(redo.size() - 1);
            strokes().add(last);
            CommandUtils.getInstance().getUndoCommandList().add(last);
        }
    }

    @Override
    public void reset() {
        strokes().clear();
        CommandUtils.getInstance().getUndoCommandList().clear();
        CommandUtils.getInstance().getRedoCommandList().clear();
        invalidate();
    }

    /** The drawing alone, as a picture of the view's size. */
    public Bitmap getBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Saves the drawing as a PNG; its path, or null. */
    @Override
    public String save(String fileName, String extension) {
        File file = new File(getContext().getCacheDir(), fileName + extension);
        try (FileOutputStream out = new FileOutputStream(file)) {
            getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }
}
