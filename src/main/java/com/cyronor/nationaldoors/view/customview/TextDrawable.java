/*
 * The builder collects a border thickness and one corner radius, and build passes them with the
 * text and fill colour into the private constructor. Drawing first fills the rounded shape through
 * ShapeDrawable, then strokes an optional border, then draws the text centred with a size of half
 * the shorter side. roundRect returns the narrower IBuilder, so build is the only call left after
 * it.
 */
package com.cyronor.nationaldoors.view.customview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

import java.util.Arrays;

/**
 * A round-rect tile in one colour with a letter in its middle, shown in place of a product image.
 */
public class TextDrawable extends ShapeDrawable {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String text;
    private final int borderThickness;
    private final float radius;

    private TextDrawable(Builder builder, String text, int color) {
        super(new RoundRectShape(builder.radii, null, null));
        this.text = text;
        this.borderThickness = builder.borderThickness;
        // After roundRect all eight radii are equal, so the first one serves as both the x and y
        // radius of the border.
        this.radius = builder.radii[0];
        getPaint().setColor(color);
        // No size of its own (-1, not ShapeDrawable's 0, which an ImageView draws nothing for): it fills its view.
        setIntrinsicWidth(-1);
        setIntrinsicHeight(-1);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        borderPaint.setStyle(Paint.Style.STROKE);
        // Example for the border colour below: a fill of 0xffe57373 (red 229, green 115, blue 115)
        // gives a border of 206, 103, 103 after truncation to int, and Color.rgb makes it fully
        // opaque.
        borderPaint.setStrokeWidth(borderThickness);
        // The border is a darker shade of the fill.
        borderPaint.setColor(Color.rgb((int) (Color.red(color) * 0.9f), (int) (Color.green(color) * 0.9f),
                (int) (Color.blue(color) * 0.9f)));
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect bounds = getBounds();
        if (borderThickness > 0) {
            RectF rect = new RectF(bounds);
            // A stroke is centred on its path, so insetting by half the thickness keeps the whole
            // border inside the bounds; for example, a thickness of 4 insets 2 on every side.
            rect.inset(borderThickness / 2f, borderThickness / 2f);
            canvas.drawRoundRect(rect, radius, radius, borderPaint);
        }
        // Example: bounds of 100 by 60 give a text size of 30.
        textPaint.setTextSize(Math.min(bounds.width(), bounds.height()) / 2f);
        // ascent is negative and descent positive, so subtracting half their sum lowers the
        // baseline until the glyphs' vertical centre sits on centerY.
        canvas.drawText(text, bounds.centerX(), bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }

    public interface IBuilder {
        TextDrawable build(String text, int color);
    }

    public static class Builder implements IBuilder {
        private int borderThickness;
        /**
         * All zero until roundRect is called, which gives square corners.
         */
        private float[] radii = new float[8];

        public Builder beginConfig() {
            return this;
        }

        public Builder withBorder(int thickness) {
            this.borderThickness = thickness;
            return this;
        }

        public Builder endConfig() {
            return this;
        }

        public IBuilder roundRect(int radius) {
            Arrays.fill(radii, radius);
            return this;
        }

        @Override
        public TextDrawable build(String text, int color) {
            return new TextDrawable(this, text, color);
        }
    }
}
