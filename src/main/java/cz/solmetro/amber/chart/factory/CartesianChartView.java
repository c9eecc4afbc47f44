/*
 * Builds its whole drawing again on each onDraw from the chart definition. It orders the series,
 * collects the categories and the value range, lays out margins from the measured text, then
 * draws. A value-to-pixel scale, shared by grid, bars, lines and value labels, keeps them aligned.
 * A single Paint carries every step's style and colour.
 */
package cz.solmetro.amber.chart.factory;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import cz.solmetro.amber.chart.data.ISingleChartValue;
import cz.solmetro.amber.chart.definition.AreaAttributes;
import cz.solmetro.amber.chart.definition.BarAttributes;
import cz.solmetro.amber.chart.definition.CartesianAttributes;
import cz.solmetro.amber.chart.definition.CartesianChart;
import cz.solmetro.amber.chart.definition.LineAttributes;
import cz.solmetro.amber.chart.definition.XValueFitMode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Draws a cartesian chart: title, value axis with five labelled grid lines, category labels
 * (rotated when they do not fit), then areas, bars and lines in their z order. Categories follow
 * the order in which the series first name them; bars of one category stand side by side.
 */
public final class CartesianChartView<T extends ISingleChartValue> extends View {

    /**
     * Read afresh on every draw, so changes to the definition show once the view is redrawn.
     */
    private final CartesianChart<T> chart;
    /**
     * Shared by all drawing steps; text() leaves it in FILL style with its own colour and
     * alignment, so each shape step sets style and colour first.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pixels per dp, e.g. 2.0 turns the 8dp margin into 16 pixels.
     */
    private final float dp;

    public CartesianChartView(final Context context, final CartesianChart<T> chart) {
        super(context);
        this.chart = chart;
        this.dp = context.getResources().getDisplayMetrics().density;
    }

    public CartesianChart<T> getChart() {
        return this.chart;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        final Context context = getContext();
        final List<CartesianAttributes<T>> series = new ArrayList<>(this.chart.getAttributes());
        // A null z-index falls back to 0 for areas, 1 for bars and 2 for other series; List.sort
        // is stable, so equal keys keep definition order.
        series.sort(Comparator.comparingInt(s -> s.getZIndex() != null ? s.getZIndex() : s instanceof AreaAttributes ? 0 : s instanceof BarAttributes ? 1 : 2));
        // Keeps categories in first-seen order; putIfAbsent keeps the label of the first item
        // naming an x value and ignores later ones.
        final Map<String, String> categories = new LinkedHashMap<>();
        // Starting at zero keeps zero inside the range, e.g. values 5 to 9 give an axis from 0 to
        // 9.
        double min = 0;
        double max = 0;
        int bars = 0;
        for (final CartesianAttributes<T> s : series) {
            if (s instanceof BarAttributes) bars++;
            for (final T item : s.getItems()) {
                categories.putIfAbsent(item.getXValue(context), item.getLabel(context));
                min = Math.min(min, item.getYValue());
                max = Math.max(max, item.getYValue());
            }
        }
        // With zero inside the range, equal bounds happen only when every value is 0 or there are
        // no items; widening to 1 avoids dividing by zero in the scale.
        if (max == min) max = min + 1;
        final List<String> keys = new ArrayList<>(categories.keySet());
        this.paint.setTextSize(12 * this.dp);
        final float line = this.paint.getFontSpacing();
        final String title = this.chart.getTitle(context);
        final boolean titled = title != null && !title.isEmpty();
        if (titled) text(canvas, title, getWidth() / 2f, line, Paint.Align.CENTER, Color.DKGRAY);
        // Plot top: 8dp margin, half a text line for the top grid label, and one more line under a
        // title.
        final float top = 8 * this.dp + line / 2 + (titled ? line : 0);
        final String[] yLabels = new String[5];
        float labelWidth = 0;
        for (int i = 0; i < 5; i++) {
            // Five labels at quarter steps, e.g. min -2 and max 6 give -2, 0, 2, 4, 6.
            yLabels[i] = this.chart.getYFormatter().format(context, min + (max - min) * i / 4);
            labelWidth = Math.max(labelWidth, this.paint.measureText(yLabels[i]));
        }
        final float left = labelWidth + 8 * this.dp;
        final float right = getWidth() - 8 * this.dp;
        // Width per category; Math.max keeps a chart without categories from dividing by zero.
        final float slot = (right - left) / Math.max(1, keys.size());
        final int interval = Math.max(1, this.chart.getXValueInterval());
        float xLabelWidth = 0;
        for (final String label : categories.values()) xLabelWidth = Math.max(xLabelWidth, this.paint.measureText(label == null ? "" : label));
        // Rotates only when the widest label is wider than the space between two drawn labels,
        // which is interval slots.
        final boolean rotate = this.chart.getXValueFitMode() == XValueFitMode.ROTATE && xLabelWidth > slot * interval;
        // A label turned 45 degrees needs about its width times sin 45 (0.71) of height, plus one
        // line for the baseline offset.
        final float bottom = getHeight() - 4 * this.dp - (rotate ? xLabelWidth * 0.71f + line : line);
        final double low = min;
        final double range = max - min;
        // Linear map with the minimum at bottom and the maximum at top, e.g. top 40, bottom 240,
        // low -2, range 8: value 2 gives 240 - 0.5 × 200 = 140.
        final Scale y = value -> (float) (bottom - (value - low) / range * (bottom - top));
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(this.dp);
        for (int i = 0; i < 5; i++) {
            final float gy = y.of(min + range * i / 4);
            this.paint.setColor(Color.LTGRAY);
            canvas.drawLine(left, gy, right, gy, this.paint);
            // The baseline a third of a line below the grid line roughly centres the label on it.
            text(canvas, yLabels[i], left - 4 * this.dp, gy + line / 3, Paint.Align.RIGHT, Color.GRAY);
        }
        // Labels only the first category and every interval-th one after it.
        for (int i = 0; i < keys.size(); i += interval) {
            final String label = categories.get(keys.get(i)) == null ? "" : categories.get(keys.get(i));
            final float cx = left + slot * (i + 0.5f);
            if (rotate) {
                canvas.save();
                canvas.rotate(-45, cx, bottom + line);
                // Right alignment after the rotation makes the label end at the category centre.
                text(canvas, label, cx, bottom + line, Paint.Align.RIGHT, Color.GRAY);
                canvas.restore();
            } else text(canvas, label, cx, bottom + line, Paint.Align.CENTER, Color.GRAY);
        }
        // Position of the current bar series among all bar series, which fixes its offset inside
        // each slot.
        int bar = 0;
        for (final CartesianAttributes<T> s : series) {
            final Path path = new Path();
            int points = 0;
            for (final T item : s.getItems()) {
                final int index = keys.indexOf(item.getXValue(context));
                if (s instanceof BarAttributes) {
                    // Bar series share the middle 80% of a slot, e.g. slot 100 with two bar
                    // series: width 40, the first at 10–50 and the second at 50–90.
                    final float width = slot * 0.8f / bars;
                    final float x0 = left + slot * (index + 0.1f) + width * bar;
                    this.paint.setStyle(Paint.Style.FILL);
                    this.paint.setColor(((BarAttributes<T>) s).getFillColor());
                    // Top is the larger of value and zero, so a negative bar hangs below the zero
                    // line.
                    canvas.drawRect(x0, y.of(Math.max(item.getYValue(), 0)), x0 + width, y.of(Math.min(item.getYValue(), 0)), this.paint);
                } else if (points++ == 0) path.moveTo(left + slot * (index + 0.5f), y.of(item.getYValue()));
                else path.lineTo(left + slot * (index + 0.5f), y.of(item.getYValue()));
                // The value label sits 4dp above the point, centred on the bar for bar series or
                // on the category centre otherwise.
                if (s.getShowLabels()) text(canvas, this.chart.getYFormatter().format(context, item.getYValue()), s instanceof BarAttributes ? left + slot * (index + 0.1f) + slot * 0.8f / bars * (bar + 0.5f) : left + slot * (index + 0.5f), y.of(item.getYValue()) - 4 * this.dp, Paint.Align.CENTER, Color.DKGRAY);
            }
            // Moves the next bar series one bar width to the right.
            if (s instanceof BarAttributes) bar++;
            else if (points > 0) {
                final LineAttributes<T> l = (LineAttributes<T>) s;
                if (s instanceof AreaAttributes) {
                    // The fill copies the line and closes it along the zero line between the first
                    // and last items' categories; it is drawn before the stroke, so the line stays
                    // on top.
                    final Path area = new Path(path);
                    area.lineTo(left + slot * (keys.indexOf(s.getItems().get(points - 1).getXValue(context)) + 0.5f), y.of(0));
                    area.lineTo(left + slot * (keys.indexOf(s.getItems().get(0).getXValue(context)) + 0.5f), y.of(0));
                    area.close();
                    this.paint.setStyle(Paint.Style.FILL);
                    this.paint.setColor(((AreaAttributes<T>) s).getFillColor());
                    canvas.drawPath(area, this.paint);
                }
                this.paint.setStyle(Paint.Style.STROKE);
                // Thickness is in dp and is scaled to pixels here.
                this.paint.setStrokeWidth(l.getStrokeThickness() * this.dp);
                this.paint.setColor(l.getStrokeColor());
                canvas.drawPath(path, this.paint);
            }
        }
    }

    private void text(final Canvas canvas, final String text, final float x, final float y, final Paint.Align align, final int color) {
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(color);
        this.paint.setTextAlign(align);
        canvas.drawText(text, x, y, this.paint);
    }

    /**
     * Maps a value to its vertical pixel position in the plot.
     */
    private interface Scale {
        float of(double value);
    }
}
