package cz.solmetro.amber.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * An image button that writes its content description, a short word, under its icon (give it a
 * bottom padding for the word), so that a user can tell what a plain placeholder icon does.
 */
public class WordImageButton extends AppCompatImageButton {
    private final Paint paint = wordPaint(this);

    public WordImageButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(isEnabled() ? Color.BLACK : Color.GRAY);
        canvas.drawText(String.valueOf(getContentDescription()), getWidth() / 2f, getHeight() - paint.descent() - paint.getTextSize() / 3, paint);
    }

    static Paint wordPaint(final View view) {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * view.getResources().getDisplayMetrics().scaledDensity);
        return paint;
    }
}
