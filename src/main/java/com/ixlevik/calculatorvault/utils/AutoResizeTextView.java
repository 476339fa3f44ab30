/*
 * Keeps its text on one line: whenever the text or width changes, it steps the size down from its
 * starting size until the text fits inside the padding, with 16sp as the floor.
 */
package com.ixlevik.calculatorvault.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/** The calculator's display: shrinks its text size until the text fits on one line. */
public class AutoResizeTextView extends TextView {
    private static final float MIN_TEXT_SIZE_SP = 16;
    private float maxTextSize;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Captured once from the XML or style size; later setTextSize calls, this class's own
        // included, leave it alone, so each resize starts from the full size and shorter text
        // grows back.
        maxTextSize = getTextSize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Before the first layout getWidth is 0, so this returns early and onSizeChanged does the
        // first fit.
        resizeText(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resizeText(w);
    }

    private void resizeText(int width) {
        int available = width - getPaddingLeft() - getPaddingRight();
        if (maxTextSize == 0 || available <= 0) {
            return;
        }
        float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP, getResources().getDisplayMetrics());
        float size = maxTextSize;
        getPaint().setTextSize(size);
        // Steps of 1px: from 96px, with text too wide until 80px, it tries 95, 94 and so on down
        // to 80; at the floor it stops even if the text still overflows.
        while (size > minSize && getPaint().measureText(getText().toString()) > available) {
            size -= 1;
            getPaint().setTextSize(size);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
