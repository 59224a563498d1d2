/*
 * Text changes, size changes and setMinTextSize mark the view as needing a resize, and
 * setMinTextSize also requests a layout. onLayout clears the mark and passes the inner width and
 * height to resizeText. resizeText measures the text with a StaticLayout at falling sizes and
 * applies the first size that fits, in pixels.
 */
package mobi.ixvolio.thachdau.widget;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text, down to a minimum size, until it fits the view's height.
 * It starts from the text size set in the layout each time the text or the size changes.
 */
public class AutoResizeTextView extends TextView {
    /**
     * Size in pixels read at construction; every resize starts from it, so text that gets shorter
     * can grow back.
     */
    private float mMaxTextSize;
    /**
     * Equals the maximum until setMinTextSize is called, so by default the loop in resizeText
     * never runs and nothing shrinks.
     */
    private float mMinTextSize;
    private boolean mNeedsResize = true;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaxTextSize = getTextSize();
        mMinTextSize = mMaxTextSize;
    }

    /**
     * The smallest size, in scaled pixels (sp, as for setTextSize), the text may shrink to
     */
    public void setMinTextSize(float minTextSize) {
        // applyDimension with SP uses the scaled density, so 12 sp at a scaled density of 2
        // becomes 24 px.
        mMinTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, minTextSize,
                getResources().getDisplayMetrics());
        mNeedsResize = true;
        requestLayout();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        mNeedsResize = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            mNeedsResize = true;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mNeedsResize) {
            // Cleared before resizing because the setTextSize call in resizeText requests another
            // layout, which must not resize again.
            mNeedsResize = false;
            int width = right - left - getCompoundPaddingLeft() - getCompoundPaddingRight();
            int height = bottom - top - getCompoundPaddingTop() - getCompoundPaddingBottom();
            resizeText(width, height);
        }
    }

    private void resizeText(int width, int height) {
        CharSequence text = getText();
        // Empty text or a view not yet measured keeps the current size.
        if (text == null || text.length() == 0 || width <= 0 || height <= 0) {
            return;
        }
        TextPaint paint = new TextPaint(getPaint());
        float size = mMaxTextSize;
        while (size > mMinTextSize) {
            paint.setTextSize(size);
            StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                    getLineSpacingMultiplier(), getLineSpacingExtra(), true);
            if (layout.getHeight() <= height) {
                break;
            }
            // Steps of 2 px, clamped to the minimum: with 40 and 21 the sizes tried are 40, 38,
            // ..., 22, then 21, which ends the loop and is kept unmeasured even if it overflows.
            size = Math.max(size - 2, mMinTextSize);
        }
        // Skipped when unchanged, since setTextSize would request yet another layout.
        if (size != getTextSize()) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
