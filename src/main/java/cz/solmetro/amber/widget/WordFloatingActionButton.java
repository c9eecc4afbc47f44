package cz.solmetro.amber.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * A floating action button that writes its content description, a short word, across its
 * placeholder icon, so that a user can tell what it does.
 */
public class WordFloatingActionButton extends FloatingActionButton {
    private final Paint paint = WordImageButton.wordPaint(this);

    public WordFloatingActionButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setFakeBoldText(true);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawText(String.valueOf(getContentDescription()), getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
    }
}
