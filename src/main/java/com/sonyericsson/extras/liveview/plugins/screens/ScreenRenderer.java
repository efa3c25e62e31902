/*
 * Draws 128 by 128 RGB_565 bitmaps for the plugin display and sends each one through the adapter's
 * sendImageAsBitmap. Every public method first resets the shared static paints with initPaints,
 * then builds a bitmap and stacks text layouts by translating one canvas downward step by step. If
 * the bitmap cannot be created, the method returns without sending; send failures are only logged.
 * Two methods draw three label and value pairs of track statistics, and the other two draw
 * centered info lines.
 */
package com.sonyericsson.extras.liveview.plugins.screens;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.DynamicLayout;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import com.sonyericsson.extras.liveview.plugins.LiveViewAdapter;

import pl.cyvorio.android.tracking.AppLogger;

public final class ScreenRenderer {
    /**
     * Static paints shared by all draw methods; each draw replaces or reconfigures them through
     * initPaints.
     */
    private static Paint linePaint = new Paint();

    private static TextPaint smallTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    private static TextPaint largeTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    private static TextPaint infoTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    // Recreates the label and value paints; the info paint is only reconfigured.
    private static void initPaints() {
        linePaint = new Paint();
        linePaint.setColor(Color.BLUE);
        linePaint.setStrokeWidth(0);

        smallTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // Sizes are in pixels against the 128-pixel bitmap: 8 for labels, 30 for values and 13 for
        // info lines.
        smallTextPaint.setTextSize(8);
        smallTextPaint.setColor(Color.WHITE);

        largeTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        largeTextPaint.setTextSize(30);
        largeTextPaint.setColor(Color.WHITE);

        infoTextPaint.setTextSize(13);
        infoTextPaint.setColor(Color.WHITE);
    }

    public static void drawStatsScreen(final LiveViewAdapter display, final int pluginId, final String duration,
            final String distance, final String avgTempo) {
        initPaints();

        // If bitmap creation throws, the call ends here and nothing is sent to the display.
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(128, 128, Bitmap.Config.RGB_565);
        } catch(IllegalArgumentException e){
            e.printStackTrace();
            return;
        }

        Canvas canvas = new Canvas(bitmap);

        // Width 128 wraps text to the bitmap width; spacing multiplier 1.0 with 1 extra pixel per
        // line gives near-default line height.
        StaticLayout layout = new StaticLayout("CZAS", smallTextPaint, 128,
                Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);
        // Translations accumulate: label at y 4, value at 11, next label at 48, value at 54, last
        // label at 91 and value at 97, all shifted 2 pixels right.
        canvas.translate(2, 4);

        layout.draw(canvas);

        // Centering uses a 128-pixel box that starts at x 2 after the first translate, so values
        // sit 2 pixels right of true center.
        layout = new StaticLayout(duration, largeTextPaint, 128, Alignment.ALIGN_CENTER, 1.0f,
                1.0f, false);
        canvas.translate(0, 7);

        layout.draw(canvas);

        layout = new StaticLayout("DYSTANS (KM)", smallTextPaint, 128, Alignment.ALIGN_NORMAL,
                1.0f, 1.0f, false);
        canvas.translate(0, 37);
        layout.draw(canvas);

        layout = new StaticLayout(distance, largeTextPaint, 128, Alignment.ALIGN_CENTER, 1.0f,
                1.0f, false);
        canvas.translate(0, 6);

        layout.draw(canvas);

        layout = new StaticLayout("ŚREDNIE TEMPO (MIN/KM)", smallTextPaint, 128,
                Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);
        canvas.translate(0, 37);
        layout.draw(canvas);

        layout = new StaticLayout(avgTempo, largeTextPaint, 128, Alignment.ALIGN_CENTER, 1.0f,
                1.0f, false);
        canvas.translate(0, 6);

        layout.draw(canvas);

        try {
            // Any exception from the adapter, including a null adapter, is logged here and the
            // bitmap is dropped.
            display.sendImageAsBitmap(pluginId, bitmap);
        } catch (Exception e) {
            Log.d("LiveViewPlugin", "Failed to send bitmap", e);
        }

    }

    public static void drawLiveStatsScreen(final LiveViewAdapter display, final int pluginId, final String calories,
            final String currentSpeed, final String currentTempo) {

        // Uses the same geometry as drawStatsScreen but shows live calorie, speed and pace values,
        // which RefreshTask passes in lap mode.
        initPaints();

        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(128, 128, Bitmap.Config.RGB_565);
        } catch(IllegalArgumentException e){
            e.printStackTrace();
            return;
        }

        Canvas canvas = new Canvas(bitmap);

        StaticLayout layout = new StaticLayout("SPALONE KALORIE", smallTextPaint, 128, Alignment.ALIGN_NORMAL,
                1.0f, 1.0f, false);
        canvas.translate(2, 4);
        layout.draw(canvas);

        layout = new StaticLayout(calories, largeTextPaint, 128, Alignment.ALIGN_CENTER, 1.0f,
                1.0f, false);
        canvas.translate(0, 7);
        layout.draw(canvas);

        layout = new StaticLayout("PRĘDKOŚĆ (KM/H)", smallTextPaint, 128, Alignment.ALIGN_NORMAL,
                1.0f, 1.0f, false);
        canvas.translate(0, 37);
        layout.draw(canvas);

        layout = new StaticLayout(currentSpeed, largeTextPaint, 128, Alignment.ALIGN_CENTER, 1.0f,
                1.0f, false);
        canvas.translate(0, 6);
        layout.draw(canvas);

        layout = new StaticLayout("AKTUALNE TEMPO (MIN/KM)", smallTextPaint, 128, Alignment.ALIGN_NORMAL,
                1.0f, 1.0f, false);
        canvas.translate(0, 37);
        layout.draw(canvas);

        layout = new StaticLayout(currentTempo, largeTextPaint, 128, Alignment.ALIGN_CENTER, 1.0f,
                1.0f, false);
        canvas.translate(0, 6);
        layout.draw(canvas);

        try {
            display.sendImageAsBitmap(pluginId, bitmap);
        } catch (Exception e) {
            // This screen logs send failures at error level, while drawStatsScreen logs them at
            // debug level.
            Log.e("LiveViewPlugin", "Failed to send bitmap", e);
        }
    }

    public static void drawNotRecordingScreen(final LiveViewAdapter display, final int pluginId) {
        AppLogger.debug("LiveViewPlugin", "sendNotRecordingMessage (128x128)");
        initPaints();

        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(128, 128, Bitmap.Config.RGB_565);
        } catch(IllegalArgumentException e){
            e.printStackTrace();
            return;
        }

        Canvas canvas = new Canvas(bitmap);

        // Info lines use infoTextPaint, which initPaints reconfigures but never replaces.
        DynamicLayout layout = new DynamicLayout("Włącz nagrywanie",
                infoTextPaint, 128, Alignment.ALIGN_CENTER, 1.0f, 1.0f, false);
        // No x shift here, so each line centers across the full 128 pixels; lines land at y 40, 55
        // and 70.
        canvas.translate(0, 40);
        layout.draw(canvas);

        layout = new DynamicLayout("trasy w", infoTextPaint, 128, Alignment.ALIGN_CENTER,
                1.0f,1.0f, false);
        canvas.translate(0, 15);
        layout.draw(canvas);

        layout = new DynamicLayout("Pacefield Runner", infoTextPaint, 128, Alignment.ALIGN_CENTER,
                1.0f,1.0f, false);
        canvas.translate(0, 15);
        layout.draw(canvas);

        try {
            display.sendImageAsBitmap(pluginId, bitmap);
        } catch (Exception e) {
            Log.e("LiveViewPlugin", "Failed to send bitmap", e);
        }
    }

    public static void drawNoGpsScreen(final LiveViewAdapter display, final int pluginId) {
        initPaints();

        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(128, 128, Bitmap.Config.RGB_565);
        } catch(IllegalArgumentException e){
            e.printStackTrace();
            return;
        }

        Canvas canvas = new Canvas(bitmap);

        // Two centered lines at y 40 and 55, using the same 15-pixel step as the not-recording
        // screen.
        DynamicLayout layout = new DynamicLayout("Brak",
                infoTextPaint, 128, Alignment.ALIGN_CENTER, 1.0f, 1.0f, false);
        canvas.translate(0, 40);
        layout.draw(canvas);

        layout = new DynamicLayout("sygnału gps", infoTextPaint, 128, Alignment.ALIGN_CENTER,
                1.0f,1.0f, false);
        canvas.translate(0, 15);
        layout.draw(canvas);

        try {
            display.sendImageAsBitmap(pluginId, bitmap);
        } catch (Exception e) {
            // Send failures here are logged at debug level, like drawStatsScreen.
            Log.d("LiveViewPlugin", "Failed to send bitmap", e);
        }
    }

}
