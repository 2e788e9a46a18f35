/*
 * A progress bar that paints a centred text label over itself. Callers pass a progress value
 * together with a preformatted remaining-time string to setProgress. That method stores the label
 * before updating the bar, so the next draw shows the new text. onDraw draws the bar first and
 * then the label on top.
 */
package com.galroria.app.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import cc.talvalio.mrmzapp.R;

public class CustomProgress extends ProgressBar {

    Paint mPaint;
    String text = "";
    String startTime;
    String endTime;

    public CustomProgress(Context context) {
        super(context);
        initText();
    }

    public CustomProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initText();
    }

    public CustomProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initText();
    }

    public synchronized void setProgress(int progress, String betweenTime) {
        setText(progress, betweenTime);
        super.setProgress(progress);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect rect = new Rect();
        mPaint.getTextBounds(this.text, 0, this.text.length(), rect);
        // Text bounds are measured from the baseline, so subtracting their centre from the view's
        // centre puts the label's middle at the view's middle. For example, a 200x40 view with a
        // bounds centre of (50,-8) draws at (50,28).
        int x = (getWidth() / 2) - rect.centerX();
        int y = (getHeight() / 2) - rect.centerY();
        canvas.drawText(this.text, x, y, this.mPaint);
    }

    private void initText() {
        this.mPaint = new Paint();
        this.mPaint.setColor(getResources().getColor(R.color.golden));
        // This size is in raw pixels, not scaled for screen density.
        this.mPaint.setTextSize(23);
    }

    private void setText() {
        setText(getProgress());
    }

    private void setText(int progress) {
        int i = progress * 100 / getMax();
        this.text = "剩余时间 " + "10：00";
    }

    private void setText(int progress, String betweenTime) {
        int i = progress * 100 / getMax();
        this.text = "剩余 " + betweenTime;
    }
}
