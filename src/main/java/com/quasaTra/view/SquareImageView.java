/*
 * Image view measured as a square whose side is the width from the normal measure pass, so image
 * cells line up whatever the picture's size.
 */
package com.quasaTra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measured width is reused as the height, so the parent's height spec has no effect.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
