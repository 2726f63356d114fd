package com.renvebex.i.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Gallery;

import java.util.List;

/**
 * Gallery that paints a row of page dots over its items. Every constructor reaches the
 * two-argument one, so the adapter is always an ImageAdapter, which setItems and replaceItemBitmap
 * cast to.
 */
public class ImageGallery extends Gallery {
	private Bitmap normalBitmap;
	private Bitmap selectedBitmap;

int layoutMode = ViewGroup.LayoutParams.WRAP_CONTENT;

    public ImageGallery(Context context) {
        this(context, null);
    }
    
    public ImageGallery(Context context, int layoutModeWrapOrMatch) {
        this(context, null);
        layoutMode = layoutModeWrapOrMatch;
        
    }
    
    

    public ImageGallery(Context context, AttributeSet attrs) {
        super(context, attrs);

        setAdapter(new ImageAdapter(this));
    }

    
    
    /**
     * i must be a valid index into the adapter's current list, or List.set throws. The notify call
     * makes the gallery redraw with the new bitmap.
     */
    public void replaceItemBitmap(Bitmap bitmap, int i) {
        ImageAdapter adapter = (ImageAdapter) getAdapter();
        adapter.getItems().set(i, bitmap);
        adapter.notifyDataSetChanged();
    }

    public void setIndicatorBitmaps(Bitmap normalB, Bitmap selectedB) {
        this.normalBitmap = normalB;
        this.selectedBitmap = selectedB;
    }

    public void setItems(List items) {
        ImageAdapter adapter = (ImageAdapter) getAdapter();
        adapter.setItems(items);
    }

    @Override
    public void draw(Canvas canvas) {
        // Indicators are drawn after the items so they sit on top of them.
        super.draw(canvas);

        drawIndicators(canvas);
    }

    private void drawIndicators(Canvas canvas) {
        int numberOfItems = getAdapter().getCount();


        // Nothing is drawn until both bitmaps are set. Every dot is spaced by normalBitmap's size,
        // so selectedBitmap should be the same size.
        if (numberOfItems > 0 && normalBitmap != null && selectedBitmap != null) {

            int indicatorWidth = normalBitmap.getWidth();
            int indicatorHeight = normalBitmap.getHeight();

            int selectedIndex = getSelectedItemPosition();

            int indicatorSeparation = 10;

            // Centres the row. For example, a width of 480 with 3 dots of 20 px and 10 px gaps
            // gives x = (480 - 60 - 20) / 2 = 200. y keeps the dots 10 px above the bottom edge.
            int x = (getWidth() - indicatorWidth * numberOfItems - indicatorSeparation * (numberOfItems - 1)) / 2;
            int y = getHeight() - indicatorHeight - 10;
            for (int i = 0; i < numberOfItems; i++) {
                if (i != selectedIndex) {
                    canvas.drawBitmap(normalBitmap, x, y, null);
                } else {
                    canvas.drawBitmap(selectedBitmap, x, y, null);
                }
                x += indicatorWidth + indicatorSeparation;
            }
        }
    }

    private boolean isFlingLeft(MotionEvent e1, MotionEvent e2) {
        return e2.getX() > e1.getX();
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A fling becomes a single D-pad step, so each swipe moves exactly one item whatever its
        // velocity. A swipe to the right selects the item on the left.
        onKeyDown(isFlingLeft(e1, e2)?KeyEvent.KEYCODE_DPAD_LEFT:KeyEvent.KEYCODE_DPAD_RIGHT, null);
        return true;
    }
}
