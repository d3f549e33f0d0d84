package com.torrevik.videostatusmaker;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class DynamicHeightImageView extends AppCompatImageView {

    /**
     * 0 means no ratio is set, so the superclass measurement is kept.
     */
    private float ratio = 0.0f;

    public DynamicHeightImageView(Context context) {
        super(context);
    }

    public DynamicHeightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Height follows the measured width: 400 px wide at ratio 1.5 gives 600 px. The int cast
        // truncates.
        if (ratio != 0.0f) {
            // Get the measured width of this view
            int measuredWidth = getMeasuredWidth();

            // Set the measured dimensions by figuring out the height of our view from the width
            setMeasuredDimension(measuredWidth, (int) (measuredWidth * ratio));
        }
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }
}
