/*
 * Wraps a level-based drawable and draws it in one of two ways. When there is room, it draws a row
 * of segments, one per unit of total, each either full or empty. Otherwise it draws a single bar
 * filled in proportion to used. Call setTotal before setUsed, because setUsed clamps against the
 * total that is current at that moment.
 */
package com.ralrorel.acronistrueimage.account;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

class SegmentedProgressDrawable extends Drawable {
    private Drawable drawable;

    private long total;

    private long used;

    private int dividerWidth;

    public SegmentedProgressDrawable(Drawable drawable, int dividerWidth) {
        this.drawable = drawable;
        this.dividerWidth = dividerWidth;
        if (this.drawable.getLevel() == 0) {
            this.drawable.setLevel(1);
        }
    }

    public void setTotal(long total) {
        this.total = total;
        invalidateSelf();
    }

    public void setUsed(long used) {
        // For example, setting total 3 and then used 5 stores 3. Setting used before total clamps
        // against the old total.
        this.used = Math.min(used, this.total);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();

        if (total > 0) {
            // One segment per unit when segments are wider than the divider, otherwise a single bar
            int itemWidth = (int) ((bounds.width() - dividerWidth * (total - 1)) / total);
            // For example, a 100 px width with 4 px dividers and total 5 gives (100 - 16) / 5 = 16
            // px, which is wider than 4, so five segments are drawn. A total of 30 gives a
            // negative width, so one bar is drawn.
            if (itemWidth > dividerWidth) {
                int startX = getBounds().left;
                for (int i = 0; i < total; ++i) {
                    // Level 10000 is a full drawable level and 0 is empty, so the first used
                    // segments are drawn full.
                    drawable.setLevel(i < used ? 10000 : 0);
                    drawable.setBounds(startX, bounds.top, startX + itemWidth, bounds.bottom);
                    drawable.draw(canvas);
                    startX +=  itemWidth + dividerWidth;
                }
            } else {
                // For example, used 7 of total 30 gives level 2333.
                drawable.setLevel(Math.round((float)used / total * 10000));
                drawable.setBounds(bounds);
                drawable.draw(canvas);
            }
        } else {
            // A total of zero or less draws an empty bar.
            drawable.setLevel(0);
            drawable.setBounds(bounds);
            drawable.draw(canvas);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha, the color filter and opacity all pass straight to the wrapped drawable.
        drawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        drawable.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return drawable.getOpacity();
    }

}
