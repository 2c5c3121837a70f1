package reports;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import o5.i_2;

import v5.q_2;

import w5.g_2;
import w5.j_2;

public class LabelAxisRenderer extends q_2 {
    private static Rect textBounds = new Rect();
    private static Paint.FontMetrics fontMetrics = new Paint.FontMetrics();

    public LabelAxisRenderer(j_2 viewPortHandler, i_2 xAxis, g_2 trans) {
        super(viewPortHandler, xAxis, trans);
    }

    public static float[] drawMultilineText(Canvas c, String formattedLabel, float x, float y, Paint paint, w5.e_2 anchor, float angleDegrees) {
        float yOffset = 0.f;

        float textHeight = paint.getFontMetrics(fontMetrics);
        paint.getTextBounds(formattedLabel, 0, formattedLabel.length(), textBounds);

        float xOffset = yOffset - textBounds.left;

        yOffset += -fontMetrics.ascent;

        float x2 = 0;
        float y2 = 0;

        Paint.Align originalTextAlign = paint.getTextAlign();
        paint.setTextAlign(Paint.Align.RIGHT);
        if (angleDegrees != 0.f) {

            // Move the text drawing rect in a way that it always rotates around its center
            xOffset -= textBounds.width();
            yOffset -= textHeight;

            // Rotate around center of the text
            if ((anchor.c != 0.5f || anchor.d != 0.5f)) {

                w5.b_2 rotatedSize = w5.i_2.t(textBounds.width(), textHeight, angleDegrees);
                x += rotatedSize.c * (anchor.c + 0.5f);
                y -= rotatedSize.d * (anchor.d + 0.5f);
                w5.b_2.c(rotatedSize);
            }

            c.save();
            c.translate(x, y);
            c.rotate(angleDegrees);

            String[] split = formattedLabel.split("\n");
            for (String line : split) {
                c.drawText(line, xOffset, yOffset, paint);
                yOffset += paint.descent() - paint.ascent();
            }
            x2 = xOffset;
            y2 = yOffset;

            c.restore();
        } else {
            if (anchor.c != 0.f || anchor.d != 0.f) {
                xOffset -= textBounds.width() * anchor.c;
                yOffset -= textHeight * anchor.d;
            }

            x2 = xOffset + x;
            y2 = yOffset + y;

            String[] split = formattedLabel.split("\n");
            for (String line : split) {
                c.drawText(line, x2, y2, paint);
                y2 += paint.descent() - paint.ascent();
            }
        }
        paint.setTextAlign(originalTextAlign);

        return new float[] {
                x2,
                y2,
                textBounds.width()
        };
    }

    @Override
    protected void g(Canvas c, String formattedLabel, float x, float y, w5.e_2 anchor, float angleDegrees) {
        if (TextUtils.isEmpty(formattedLabel)) {
            return;
        }

        float[] bounds = drawMultilineText(c, formattedLabel, x, y, c(), anchor, angleDegrees);

        if (!formattedLabel.contains("\u0003")) {
            float lineX = x + bounds[2] * 0.35f;
            c.drawLine(lineX,
                    a_5.f(),
                    lineX,
                    a_5.f() + 20f,
                    d()
            );
        }
    }

    @Override
    public void k(Canvas c) {
        super.k(c);

        if (h.O() == i_2.a_2.BOTTOM ||
                h.O() == i_2.a_2.BOTTOM_INSIDE ||
                h.O() == i_2.a_2.BOTH_SIDED) {

            c.drawLine(a_5.h(),
                    a_5.f(),
                    a_5.h(),
                    a_5.f() + 20f,
                    d()
            );

            c.drawLine(a_5.i(),
                    a_5.f(),
                    a_5.i(),
                    a_5.f() + 20f,
                    d()
            );
        }
    }
}
