package com.ralrorel.custom.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Photo crop implementation for showing large images in ImageView.
 */

public class EndCropImageView extends ImageView
{
    public EndCropImageView(Context context)
    {
        super(context);
        init();
    }

    public EndCropImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public EndCropImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    private void init()
    {
        // MATRIX is required; with any other scale type the view ignores the matrix set in
        // applyEndCrop.
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        applyEndCrop();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b)
    {
        // Runs before super.setFrame, so getWidth() still reports the old size here; onLayout
        // recomputes with the new one.
        applyEndCrop();
        return super.setFrame(l, t, r, b);
    }

    /**
     * Scales the drawable so that it fills the view and keeps its right end visible.
     */
    private void applyEndCrop()
    {
        Matrix m = getImageMatrix();
        
        int viewWidth = getWidth() - this.getPaddingLeft() - this.getPaddingRight();
        int viewHeight = getHeight() - this.getPaddingTop() - this.getPaddingBottom();
        if (getDrawable() == null)
        {
            return;
        }
        int drawableWidth = getDrawable().getIntrinsicWidth();
        int drawableHeight = getDrawable().getIntrinsicHeight();

        float scale;
        // Compares aspect ratios by cross-multiplying. An image wider than the view is scaled to
        // the view height and overflows to the right. Example: a 400x200 image in a 100x100 view
        // gives scale 0.5 and width 200, and is shifted left by 100.
        if(drawableWidth * viewHeight > drawableHeight * viewWidth)   
        { 
            // Scale with respect to image height
            scale = (float) viewHeight / (float) drawableHeight;
        }   
        else
        {
            // Scale with respect to image width
            scale = (float) viewWidth / (float) drawableWidth;
        }   

        m.setScale(scale, scale);
        // Shift the image left so that its right end lines up with the view's right edge
        if(drawableWidth * scale > viewWidth)
        {
            m.postTranslate(-(scale * drawableWidth - viewWidth), 0);
        }

        setImageMatrix(m);
    }
}
