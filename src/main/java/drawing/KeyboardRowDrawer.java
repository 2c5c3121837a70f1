/*
 * Row 0 draws nothing; a later row fills from its top to the canvas bottom and centers the label
 * there. Example: rowHeight 50, rowIndex 2 and canvas height 300 give top 100 and text baseline
 * 200. Any exception paints the canvas magenta.
 */
package drawing;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class KeyboardRowDrawer implements RowDrawer {

	@Override
	public final void drawRow(int rowIndex, float rowHeight, Canvas canvas, Paint borderPaint, Paint backgroundPaint) {
		if (rowIndex > 0) {

			int rowYStart = (int) (rowIndex*rowHeight);

			try {
                canvas.drawRect(0, rowYStart, canvas.getWidth(), canvas.getHeight(), borderPaint);

				//draw text
				int height = rowYStart + (canvas.getHeight() - rowYStart)/2;
				String text = "Keyboard";
				canvas.drawText(text, canvas.getWidth()/2-(int)backgroundPaint.measureText(text)/2, height, backgroundPaint);
			} catch (Exception e) {
				canvas.drawColor(Color.MAGENTA);

				e.printStackTrace();
			}
		}
	}
}
