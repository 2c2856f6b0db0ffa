package com.branoro.serviceno.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/** The letters down the list's side: touching one jumps to it and shows it in the dialog view. */
public class Sidebar extends View {

    public interface OnTouchingChangedListener {
        void onTouchingChanged(String s);
    }

    private String[] letters = new String[0];
    private TextView dialog;
    private OnTouchingChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Sidebar(Context context) {
        super(context);
    }

    public Sidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDialog(TextView dialog) {
        this.dialog = dialog;
    }

    public void setLetter(String[] letters) {
        this.letters = letters == null ? new String[0] : letters;
        invalidate();
    }

    public void setOnTouchingChangedListener(OnTouchingChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (letters.length == 0) {
            return;
        }
        float cell = getHeight() / (float) letters.length;
        paint.setTextSize(cell * 0.7f);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < letters.length; i++) {
            canvas.drawText(letters[i], getWidth() / 2f, cell * (i + 0.8f), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (letters.length == 0) {
            return false;
        }
        int index = (int) (event.getY() / getHeight() * letters.length);
        index = Math.max(0, Math.min(letters.length - 1, index));
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (dialog != null) {
                dialog.setVisibility(View.INVISIBLE);
            }
            return true;
        }
        if (dialog != null) {
            dialog.setText(letters[index]);
            dialog.setVisibility(View.VISIBLE);
        }
        if (listener != null) {
            listener.onTouchingChanged(letters[index]);
        }
        return true;
    }
}
