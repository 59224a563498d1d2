// Stand-in for lecho.lib.hellocharts.view.PieChartView (hellocharts; the served 1.5.8 lacks the
// API used here): draws the slices of its PieChartData clockwise from the top, with value labels
// and a centre circle and text as the data asks. It neither rotates nor reacts to touch.
package lecho.lib.hellocharts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import lecho.lib.hellocharts.model.ArcValue;
import lecho.lib.hellocharts.model.PieChartData;

/**
 * Draws each value as a slice proportional to its share of the total, clockwise from twelve
 * o'clock, inside the padded square. Rounded value labels sit midway between the edge and the
 * centre circle, which takes 60% of the radius, and the first centre text is drawn over it.
 */
public class PieChartView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private PieChartData data;

    public PieChartView(Context context) {
        this(context, null);
    }

    public PieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Empty in this stub, so the chart never rotates, unlike hellocharts, where this switches
     * finger rotation on or off.
     */
    public void setChartRotationEnabled(boolean enabled) {
    }

    public void setInteractive(boolean interactive) {
    }

    public PieChartData getPieChartData() {
        return data;
    }

    public void setPieChartData(PieChartData data) {
        this.data = data;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) return;
        float cx = (getPaddingLeft() + getWidth() - getPaddingRight()) / 2f;
        float cy = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2f;
        float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float innerRadius = data.hasCenterCircle() ? radius * 0.6f : 0;
        float sp = getResources().getDisplayMetrics().scaledDensity;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        float total = 0;
        for (ArcValue value : data.getValues()) total += value.getValue();
        boolean labels = data.hasLabels() && !data.hasLabelsOnlyForSelected() && !data.hasLabelsOutside();
        float start = -90;
        for (ArcValue value : data.getValues()) {
            float sweep = total > 0 ? 360 * value.getValue() / total : 0;
            paint.setColor(value.getColor());
            canvas.drawArc(oval, start, sweep, true, paint);
            if (labels && sweep > 0) {
                double middle = Math.toRadians(start + sweep / 2);
                float labelRadius = (radius + innerRadius) / 2;
                paint.setColor(Color.WHITE);
                paint.setTextSize(data.getValueLabelTextSize() * sp);
                canvas.drawText(String.valueOf(Math.round(value.getValue())),
                        cx + labelRadius * (float) Math.cos(middle),
                        cy + labelRadius * (float) Math.sin(middle) + paint.getTextSize() / 3, paint);
            }
            start += sweep;
        }

        if (data.hasCenterCircle()) {
            paint.setColor(data.getCenterCircleColor());
            canvas.drawCircle(cx, cy, innerRadius, paint);
        }
        if (data.getCenterText1() != null) {
            paint.setColor(data.getCenterText1Color());
            paint.setTextSize(data.getCenterText1FontSize() * sp);
            canvas.drawText(data.getCenterText1(), cx, cy + paint.getTextSize() / 3, paint);
        }
    }
}
