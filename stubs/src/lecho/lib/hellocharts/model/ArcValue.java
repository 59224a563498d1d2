// Stand-in for lecho.lib.hellocharts.model.ArcValue (hellocharts; the served 1.5.8 lacks it): one
// slice of a pie chart, its value and colour.
package lecho.lib.hellocharts.model;

public class ArcValue {

    private final float value;
    private final int color;

    public ArcValue(float value, int color) {
        this.value = value;
        this.color = color;
    }

    public float getValue() {
        return value;
    }

    public int getColor() {
        return color;
    }
}
