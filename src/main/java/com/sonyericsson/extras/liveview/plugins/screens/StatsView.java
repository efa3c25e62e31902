/*
 * Provides an Android View that paints a static preview of the summary screen: a blue 128-pixel
 * square with three labels and fixed placeholder values. The layout matches
 * ScreenRenderer.drawStatsScreen but starts 3 pixels from the top and uses 9-pixel labels. Nothing
 * updates the values, because they are literals in onDraw.
 */
package com.sonyericsson.extras.liveview.plugins.screens;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;

public final class StatsView extends View {
    Paint backgroundPaint = new Paint();

    Paint borderPaint = new Paint();

    TextPaint labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    TextPaint valuePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    TextPaint spareTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    public StatsView(final Context context) {
        super(context);

        backgroundPaint.setColor(Color.BLUE);
        backgroundPaint.setStrokeWidth(0);

        borderPaint.setColor(Color.BLUE);
        borderPaint.setStrokeWidth(0f);

        // Sizes are in pixels: 9 for labels and 30 for values, against the 128-pixel square.
        labelPaint.setTextSize(9);
        labelPaint.setColor(Color.WHITE);

        valuePaint.setTextSize(30);
        valuePaint.setColor(Color.WHITE);

    }

    /**
     * Layouts are allocated on every draw; the annotation silences the lint check for allocation
     * inside onDraw.
     */
    @SuppressLint("DrawAllocation")
    @Override
    public final void onDraw(final Canvas canvas) {
        // Fills a fixed 128-pixel square regardless of the view's measured size.
        canvas.drawRect(0, 0, 128, 128, backgroundPaint);

        StaticLayout layout = new StaticLayout("CZAS", labelPaint, 128,
                Alignment.ALIGN_NORMAL, 0, 0, false);
        // Offsets accumulate to y 3, 10, 47, 53, 90 and 96, with every line shifted 2 pixels
        // right.
        canvas.translate(2, 3);
        layout.draw(canvas);

        layout = new StaticLayout("00:00:00", valuePaint, 128, Alignment.ALIGN_CENTER, 0, 0,
                false);
        canvas.translate(0, 7);
        layout.draw(canvas);

        layout = new StaticLayout("DYSTANS (KM)", labelPaint, 128, Alignment.ALIGN_NORMAL,
                0, 0, false);
        canvas.translate(0, 37);
        layout.draw(canvas);

        layout = new StaticLayout("0.0", valuePaint, 128, Alignment.ALIGN_CENTER, 0, 0,
                false);
        canvas.translate(0, 6);
        layout.draw(canvas);

        layout = new StaticLayout("TEMPO (MIN/KM)", labelPaint, 128, Alignment.ALIGN_NORMAL,
                0, 0, false);
        canvas.translate(0, 37);
        layout.draw(canvas);

        layout = new StaticLayout("00:00", valuePaint, 128, Alignment.ALIGN_CENTER, 0, 0,
                false);
        canvas.translate(0, 6);
        layout.draw(canvas);

    }

}
