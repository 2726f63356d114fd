/*
 * Gallery view that installs its own adapter and paints a centered row of indicator bitmaps near
 * its bottom edge, one per adapter item. Indicators appear only after setIndicatorBitmaps supplies
 * both bitmaps, and draw paints them after super.draw so they sit on top of the items. Each fling
 * is turned into a single D-pad key press, so one swipe moves the selection by exactly one item.
 */
package org.telmerio.p.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class ImageGallery extends Gallery{
    private Bitmap normalBitmap;
    private Bitmap selectedBitmap;

    public ImageGallery(final Context context) {
        this(context, null);
    }

    public ImageGallery(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new ImageGalleryAdapter(this));
    }

    public void setIndicatorBitmaps(final Bitmap normal, final Bitmap selected) {
        normalBitmap = normal;
        selectedBitmap = selected;
    }

    private void drawIndicators(final Canvas canvas) {
        final int count = getAdapter().getCount();
        // Nothing is drawn when the adapter is empty or either bitmap is missing; size and spacing
        // come from the normal bitmap only.
        if (count <= 0 || normalBitmap ==null || selectedBitmap ==null) {
            return;
        }

        final int bitmapWidth = normalBitmap.getWidth();
        final int bitmapHeight = normalBitmap.getHeight();

        final int selectedItemPosition = getSelectedItemPosition();

        final int padding = 10;
        // For example, 3 items of width 20 give 2*10 + 3*20 = 80, so x starts at (getWidth() - 80)
        // / 2.
        final int totalWidth = ((count - 1) * padding) + (count * bitmapWidth);

        int x = (getWidth() - totalWidth) / 2;
        // The bottom margin reuses the 10-pixel padding value.
        final int y = getHeight() - bitmapHeight - 10;

        for (int i = 0; i < count; i++) {
            if (i != selectedItemPosition) {
                canvas.drawBitmap(normalBitmap, x, y, null);
            } else {
                canvas.drawBitmap(selectedBitmap, x, y, null);
            }
            x += bitmapWidth + padding;
        }
    }

    private boolean isFlingLeft(MotionEvent e1, MotionEvent e2) {
        return e2.getX() > e1.getX();
    }

    int previousPosition=-2;

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        drawIndicators(canvas);
    }

    // A fling moves the selection by a single item, like a D-pad key press.
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        int keyCode;
        // A finger moving right, where e2's x is greater than e1's, selects the item to the left.
        if (isFlingLeft(e1, e2)) {
            keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
        } else {
            keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
        }
        onKeyDown(keyCode, null);
        return true;
    }
}
