package reports;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.FSize;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class LabelAxisRenderer extends XAxisRenderer {
    private static Rect textBounds = new Rect();
    private static Paint.FontMetrics fontMetrics = new Paint.FontMetrics();

    public LabelAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        super(viewPortHandler, xAxis, trans);
    }

    public static float[] drawMultilineText(Canvas c, String formattedLabel, float x, float y, Paint paint, MPPointF anchor, float angleDegrees) {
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
            if ((anchor.x != 0.5f || anchor.y != 0.5f)) {

                FSize rotatedSize = Utils.getSizeOfRotatedRectangleByDegrees(textBounds.width(), textHeight, angleDegrees);
                x += rotatedSize.width * (anchor.x + 0.5f);
                y -= rotatedSize.height * (anchor.y + 0.5f);
                FSize.recycleInstance(rotatedSize);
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
            if (anchor.x != 0.f || anchor.y != 0.f) {
                xOffset -= textBounds.width() * anchor.x;
                yOffset -= textHeight * anchor.y;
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
    protected void drawLabel(Canvas c, String formattedLabel, float x, float y, MPPointF anchor, float angleDegrees) {
        if (TextUtils.isEmpty(formattedLabel)) {
            return;
        }

        float[] bounds = drawMultilineText(c, formattedLabel, x, y, getPaintAxisLabels(), anchor, angleDegrees);

        if (!formattedLabel.contains("\u0003")) {
            float lineX = x + bounds[2] * 0.35f;
            c.drawLine(lineX,
                    mViewPortHandler.contentBottom(),
                    lineX,
                    mViewPortHandler.contentBottom() + 20f,
                    getPaintAxisLine()
            );
        }
    }

    @Override
    public void renderAxisLine(Canvas c) {
        super.renderAxisLine(c);

        if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ||
                mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM_INSIDE ||
                mXAxis.getPosition() == XAxis.XAxisPosition.BOTH_SIDED) {

            c.drawLine(mViewPortHandler.contentLeft(),
                    mViewPortHandler.contentBottom(),
                    mViewPortHandler.contentLeft(),
                    mViewPortHandler.contentBottom() + 20f,
                    getPaintAxisLine()
            );

            c.drawLine(mViewPortHandler.contentRight(),
                    mViewPortHandler.contentBottom(),
                    mViewPortHandler.contentRight(),
                    mViewPortHandler.contentBottom() + 20f,
                    getPaintAxisLine()
            );
        }
    }
}
