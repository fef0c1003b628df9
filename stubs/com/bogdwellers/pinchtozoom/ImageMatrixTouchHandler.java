/*
 * Two fingers rescale the touched image about their focus point; the library's handler also drags
 * the image, which this stub does not.
 */
package com.bogdwellers.pinchtozoom;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Stand-in for the pinch-to-zoom library's touch handler (not served here): two fingers scale the
 * touched ImageView through its image matrix.
 */
public class ImageMatrixTouchHandler extends ScaleGestureDetector.SimpleOnScaleGestureListener implements View.OnTouchListener {

    private final ScaleGestureDetector detector;
    private ImageView imageView;

    public ImageMatrixTouchHandler(Context context) {
        detector = new ScaleGestureDetector(context, this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        imageView = (ImageView) view;
        return detector.onTouchEvent(event);
    }

    @Override
    public boolean onScale(ScaleGestureDetector gesture) {
        Matrix matrix = new Matrix(imageView.getImageMatrix());
        matrix.postScale(gesture.getScaleFactor(), gesture.getScaleFactor(), gesture.getFocusX(), gesture.getFocusY());
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setImageMatrix(matrix);
        return true;
    }
}
