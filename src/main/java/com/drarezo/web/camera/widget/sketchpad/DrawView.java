package com.drarezo.web.camera.widget.sketchpad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.drarezo.web.camera.widget.sketchpad.impl.DrawViewInterface;
import com.drarezo.web.camera.widget.sketchpad.state.PathState;
import com.drarezo.web.camera.widget.sketchpad.type.SketchCanvasAction;
import com.drarezo.web.camera.widget.sketchpad.utils.CommandUtils;
import com.drarezo.web.camera.widget.sketchpad.utils.DrawDataUtils;
import com.branoro.common.sdk.log.MLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The graffiti layer over a picture: the finger draws freehand strokes in the chosen colour (the
 * strokes are DrawDataUtils', the history CommandUtils'), with undo, redo and reset. Its picture is
 * the strokes on a transparent ground.
 */
public class DrawView extends View implements DrawViewInterface {

    private static final float STROKE_DP = 4f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float strokeWidth;
    private int color;

    public DrawView(Context context) {
        this(context, null);
    }

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeWidth = STROKE_DP * getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    private static List<DrawDataUtils.DrawData> strokes() {
        return DrawDataUtils.getInstance().getSaveDrawDataList();
    }

    public void changePaintColor(int color) {
        this.color = color;
    }

    /** Shows the strokes DrawDataUtils holds (read from a saved drawing). */
    public void drawFromData() {
        invalidate();
    }

    /** Makes the strokes shown now the history: undo takes them back one by one. */
    public void addCommand() {
        CommandUtils.getInstance().getUndoCommandList().clear();
        CommandUtils.getInstance().getUndoCommandList().addAll(strokes());
        CommandUtils.getInstance().getRedoCommandList().clear();
    }

    /** Carries out a canvas action (the caller redraws). */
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
        PathState tool = PathState.getInstance();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                tool.touchDown(event.getX(), event.getY(), color, strokeWidth);
                break;
            case MotionEvent.ACTION_MOVE:
                tool.touchMove(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tool.touchUp(event.getX(), event.getY());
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
            paint.setStrokeWidth(stroke.strokeWidth);
            canvas.drawPath(stroke.toPath(), paint);
        }
    }

    @Override
    public void undo() {
        CommandUtils.getInstance().undo(strokes());
    }

    @Override
    public void redo() {
        CommandUtils.getInstance().redo(strokes());
    }

    @Override
    public void reset() {
        strokes().clear();
        DrawDataUtils.getInstance().getShearDrawDataList().clear();
        CommandUtils.getInstance().getUndoCommandList().clear();
        CommandUtils.getInstance().getRedoCommandList().clear();
        invalidate();
    }

    /** The strokes alone, on a transparent picture of the view's size. */
    public Bitmap getBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        onDraw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Saves the drawing in the folder as fileName.png, with its strokes beside it as fileName.xml
     * (read back by DrawDataUtils.structureReReadXMLData); the picture's path, or null.
     */
    @Override
    public String save(String filePath, String fileName) {
        File dir = new File(filePath);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File picture = new File(dir, fileName + ".png");
        try {
            FileOutputStream out = new FileOutputStream(picture);
            try {
                getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            DrawDataUtils.getInstance().structureWriteXMLData(new File(dir, fileName + ".xml"));
            return picture.getAbsolutePath();
        } catch (Exception e) {
            MLog.e(e);
            return null;
        }
    }
}
