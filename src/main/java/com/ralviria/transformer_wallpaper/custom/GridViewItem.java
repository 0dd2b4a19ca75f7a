package com.ralviria.transformer_wallpaper.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * One cell of the thumbnail grid: a square ImageView whose height follows its width.
 */
public class GridViewItem extends ImageView {

    public GridViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
