/*
 * A view that draws a single rounded rectangle with a grey drop shadow offset down and to the
 * right.
 */
package com.galroria.app.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CustomShadowView extends View {

    private Paint mPaint = new Paint();

    public CustomShadowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Uses software rendering because hardware-accelerated drawing has not always rendered
        // shadow layers on shapes.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setShadowLayer(5.0f, 10.0f, 10.0f, Color.GRAY);
        // The 40-pixel inset on the right and bottom leaves room inside the view for the 10-pixel
        // shadow offset and its blur.
        RectF rectF = new RectF(0, 0, getWidth() - 40, getHeight() - 40);
        canvas.drawRoundRect(rectF, 20, 20, mPaint);
    }

}
