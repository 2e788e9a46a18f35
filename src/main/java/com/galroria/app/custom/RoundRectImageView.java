/*
 * Before ImageView draws, it clips the canvas to a rounded rectangle the size of the view, so the
 * picture's corners come out round.
 */
package com.galroria.app.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView with rounded corners.
 */
public class RoundRectImageView extends ImageView {

    private Path clipPath = new Path();
    private RectF rect = new RectF();
    private float radius;

    public RoundRectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The 6 dp radius is converted to pixels, so a density of 2 gives 12 px.
        radius = 6 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is rebuilt on each draw, so it follows any change in the view's size.
        clipPath.reset();
        rect.set(0, 0, getWidth(), getHeight());
        clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }
}
