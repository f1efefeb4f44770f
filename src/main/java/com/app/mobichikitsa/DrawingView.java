/*
 * Lets the user draw freehand strokes over a saved image. Strokes are painted into an off-screen
 * bitmap through canvas, and onDraw shows that bitmap plus the stroke in progress. At construction
 * the view loads drawing.png from the app's files directory as its background, and onSizeChanged
 * then copies it into a bitmap of the view's size. Finished strokes are kept in paths and undone
 * ones in undonePaths, and redrawAll rebuilds the bitmap from the background and paths for undo,
 * redo and clear.
 */
package com.app.mobichikitsa;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import app.util.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DrawingView extends View {
    public Bitmap bitmap;
    private Canvas canvas;
    private Path path;
    private Paint bitmapPaint, paint;
    /**
     * List order is drawing order; undo takes from the end, and a new stroke empties undonePaths,
     * so redo works only after undo with no stroke in between.
     */
    private List<Path> paths = new ArrayList<>();
    private List<Path> undonePaths = new ArrayList<>();
    private Bitmap background;
    private float lastX, lastY;

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    /**
     * BitmapFactory returns null for bytes it cannot decode.
     */
    private Bitmap decodeBitmap(byte[] data) {
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }


    private void initPaints() {
        path = new Path();
        bitmapPaint = new Paint(Paint.DITHER_FLAG);
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(12); // Adjust this for desired stroke width
        // Runs in the constructor, before any size is known, so the loaded bitmap keeps the
        // image's own size until onSizeChanged.
        loadSavedDrawing(1);
    }

    private void loadSavedDrawing(long drawingId) {
        // A missing file gives null and a toast; a file that cannot be decoded leaves bitmap null
        // and shows no toast.
        byte[] data = readFileBytes(getContext(), "drawing.png");
        if (data != null) {
            bitmap = decodeBitmap(data); // Use this bitmap as the background
            background = bitmap;
            if (bitmap != null) resetCanvas(); // Redraw background and reset canvas
        } else {
            ToastUtil.makeText(getContext(), "Drawing not found.", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Returns null when the file does not exist or reading it fails.
     */
    public static byte[] readFileBytes(Context context, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        if (!file.exists()) {
            return null;
        }

        try {
            byte[] data = new byte[(int) file.length()];
            FileInputStream fis = new FileInputStream(file);
            fis.read(data);
            fis.close();
            return data;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void redrawAll() {
        // Undo, redo and clear all rely on this: the bitmap is wiped to white, the loaded
        // background (until a clear drops it) is drawn back and every kept stroke is painted again.
        bitmap.eraseColor(Color.WHITE); // Clears the bitmap
        if (background != null) canvas.drawBitmap(background, 0, 0, bitmapPaint);
        for (Path p : paths) {
            canvas.drawPath(p, paint); // Redraw all paths
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Every size change makes a new bitmap of the new size, keeping what was loaded or drawn so far.
        Bitmap previous = bitmap;
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        // With nothing loaded, the new bitmap stays transparent until redrawAll erases it to
        // white.
        if (previous != null) canvas.drawBitmap(previous, 0, 0, bitmapPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        // The stroke in progress is drawn on top each frame but only enters the bitmap on touchUp.
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDown(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                touchMove(x, y);
                break;
            case MotionEvent.ACTION_UP:
                touchUp();
                break;
        }
        // Returning true keeps the move and up events of the gesture coming to this view.
        return true;
    }

    private void touchDown(float x, float y) {
        path.reset();
        path.moveTo(x, y);
        lastX = x;
        lastY = y;
    }

    private void touchMove(float x, float y) {
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);
        // Moves under 4 pixels on both axes are ignored. Example: last point (10,10) and a touch
        // at (20,10) give dx 10, a curve with control (10,10) ending at (15,10), and (20,10)
        // becomes the last point.
        if (dx >= 4 || dy >= 4) {
            path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
            lastX = x;
            lastY = y;
        }
        invalidate();
    }

    private void touchUp() {
        // Ends the stroke at the last accepted point.
        path.lineTo(lastX, lastY);
        paths.add(path);
        canvas.drawPath(path, paint);
        // A new Path is needed because touchDown resets path, which would otherwise empty the
        // stroke just stored in paths.
        path = new Path();
        undonePaths.clear();
        invalidate();
    }

    public void clearDrawing() {
        paths.clear();
        undonePaths.clear();
        // The background is dropped for good, so later undo and redo redraw on plain white.
        background = null;
        redrawAll();
        invalidate();
    }

    public void resetCanvas() {
        // The canvas draws into a mutable copy of the stored bitmap (a decoded one is immutable).
        bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        canvas = new Canvas(bitmap);
        invalidate();
    }

    public void undo() {
        if (paths.size() > 0) {
            // The last stroke moves to undonePaths; nothing happens when there are no strokes.
            undonePaths.add(paths.remove(paths.size() - 1));
            redrawAll();
            invalidate();
        }
    }

    public void redo() {
        if (undonePaths.size() > 0) {
            paths.add(undonePaths.remove(undonePaths.size() - 1));
            redrawAll();
            invalidate();
        }
    }
}
