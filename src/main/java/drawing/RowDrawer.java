/*
 * Draws row rowIndex, rowHeight tall, onto a canvas with the given paints.
 */
package drawing;

import android.graphics.Canvas;
import android.graphics.Paint;

public interface RowDrawer {
	public void drawRow(int rowIndex, float rowHeight, Canvas canvas, Paint borderPaint, Paint backgroundPaint);
}
