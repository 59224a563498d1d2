// Stand-in for lecho.lib.hellocharts.model.PieChartData (hellocharts; the served 1.5.8 lacks the
// API used here): the slices and how PieChartView draws them. Sizes are in sp.
package lecho.lib.hellocharts.model;

import android.graphics.Color;

import java.util.List;

public class PieChartData {

    private final List<ArcValue> values;
    private boolean hasLabels;
    private boolean hasLabelsOnlyForSelected;
    private boolean hasLabelsOutside;
    private int valueLabelTextSize = 12;
    private boolean hasCenterCircle;
    private int centerCircleColor = Color.WHITE;
    private String centerText1;
    private int centerText1FontSize = 24;
    private int centerText1Color = Color.BLACK;

    public PieChartData(List<ArcValue> values) {
        this.values = values;
    }

    public List<ArcValue> getValues() {
        return values;
    }

    public boolean hasLabels() {
        return hasLabels;
    }

    public void setHasLabels(boolean hasLabels) {
        // Sets only this flag, so labels for every slice and labels for the selected slice can
        // both be on; hellocharts' setter also turns the other flag off and returns the data
        // object.
        this.hasLabels = hasLabels;
    }

    public boolean hasLabelsOnlyForSelected() {
        return hasLabelsOnlyForSelected;
    }

    public void setHasLabelsOnlyForSelected(boolean hasLabelsOnlyForSelected) {
        this.hasLabelsOnlyForSelected = hasLabelsOnlyForSelected;
    }

    public boolean hasLabelsOutside() {
        return hasLabelsOutside;
    }

    public void setHasLabelsOutside(boolean hasLabelsOutside) {
        this.hasLabelsOutside = hasLabelsOutside;
    }

    public int getValueLabelTextSize() {
        return valueLabelTextSize;
    }

    public void setValueLabelTextSize(int valueLabelTextSize) {
        this.valueLabelTextSize = valueLabelTextSize;
    }

    public boolean hasCenterCircle() {
        return hasCenterCircle;
    }

    public void setHasCenterCircle(boolean hasCenterCircle) {
        this.hasCenterCircle = hasCenterCircle;
    }

    public int getCenterCircleColor() {
        return centerCircleColor;
    }

    public void setCenterCircleColor(int centerCircleColor) {
        this.centerCircleColor = centerCircleColor;
    }

    public String getCenterText1() {
        return centerText1;
    }

    public void setCenterText1(String centerText1) {
        this.centerText1 = centerText1;
    }

    public int getCenterText1FontSize() {
        return centerText1FontSize;
    }

    public void setCenterText1FontSize(int centerText1FontSize) {
        this.centerText1FontSize = centerText1FontSize;
    }

    public int getCenterText1Color() {
        return centerText1Color;
    }

    public void setCenterText1Color(int centerText1Color) {
        this.centerText1Color = centerText1Color;
    }
}
