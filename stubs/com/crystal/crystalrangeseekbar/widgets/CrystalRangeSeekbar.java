// Stand-in for CrystalRangeSeekbar (com.crystal.crystalrangeseekbar), which no registry here
// serves: a range bar whose window of a fixed gap is dragged between the minimum and the maximum,
// in whole steps.
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;

public class CrystalRangeSeekbar extends View {
    private final Paint paint = new Paint();
    private float minValue, maxValue = 100, fixGap, selectedMin;
    private OnRangeSeekbarChangeListener changeListener;
    private OnRangeSeekbarFinalValueListener finalValueListener;

    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the fixed gap between the two thumbs. */
    public CrystalRangeSeekbar setFixGap(float gap) {
        fixGap = gap;
        return this;
    }

    /** Sets the maximum. */
    public CrystalRangeSeekbar setMaxValue(float max) {
        maxValue = max;
        return this;
    }

    /** Sets the minimum. */
    public CrystalRangeSeekbar setMinValue(float min) {
        minValue = min;
        return this;
    }

    /** Applies the settings: the window starts at the minimum. */
    public void apply() {
        selectedMin = minValue;
        invalidate();
    }

    public Number getSelectedMinValue() {
        return selectedMin;
    }

    private Number selectedMax() {
        return Math.min(selectedMin + fixGap, maxValue);
    }

    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) {
        changeListener = listener;
    }

    public void setOnRangeSeekbarFinalValueListener(OnRangeSeekbarFinalValueListener listener) {
        finalValueListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getWidth() == 0) {
            return false;
        }
        // The touch centres the window, which stays whole inside the range.
        float value = minValue + event.getX() / getWidth() * (maxValue - minValue) - fixGap / 2;
        selectedMin = Math.round(Math.max(minValue, Math.min(value, maxValue - fixGap)));
        invalidate();
        if (changeListener != null) {
            changeListener.valueChanged(getSelectedMinValue(), selectedMax());
        }
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && finalValueListener != null) {
            finalValueListener.finalValue(getSelectedMinValue(), selectedMax());
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float range = Math.max(maxValue - minValue, 1);
        float top = getHeight() / 3f, bottom = getHeight() * 2 / 3f;
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(0, top, getWidth(), bottom, paint);
        paint.setColor(Color.rgb(0xFF, 0x40, 0x81));
        canvas.drawRect((selectedMin - minValue) / range * getWidth(), top,
                (selectedMax().floatValue() - minValue) / range * getWidth(), bottom, paint);
    }
}
