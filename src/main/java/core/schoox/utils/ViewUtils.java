package core.schoox.utils;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * Static helpers that pass text through AppUtils.translate into views, build label-plus-number
 * strings, pick text by user type and toggle visibility. Most return early on null input and leave
 * the view unchanged.
 */
public abstract class ViewUtils {
	
	public static void setButtonText(Button button, String buttonText) {
		
		if (buttonText == null) {
			return;
		}
		button.setText(AppUtils.translate(buttonText));
	}
	
	public static void setTextWithDecimal(TextView textView, String buttonText, String text, Double num, String units) {
		
		if (text == null) {
			text = "";
		}
		
		if (units == null) {
			units = "";
		}
		
		String decimalString = "";
		if (num != null) {
			// "0.##" keeps at most two decimals and drops trailing zeros: 2.0 gives "2", 3.14159
			// gives "3.14" and 0.5 gives "0.5". Rounding is half-even by default.
			DecimalFormat decimalFormat = new DecimalFormat("0.##");
			decimalString = decimalFormat.format(num);
		}
		
		if (buttonText == null) {
			buttonText = "";
		}
		
		// An empty label is not passed to translate.
		if (!TextUtils.isEmpty(buttonText)) {
			buttonText = AppUtils.translate(buttonText);
		}
		
		// The parts are joined with only one space, between text and the number, and none before
		// the units. For example, ("", "Weight:", 2.5, "kg") gives "Weight: 2.5kg". A null number
		// still leaves the space.
		textView.setText(buttonText + text + " " + decimalString + units);
	}
	
	public static void setTextWithInteger(TextView textView, String buttonText, String text, Integer num, String units) {
		
		if (text == null) {
			text = "";
		}
		
		if (units == null) {
			units = "";
		}
		
		String integerString = "";
		if (num != null) {
			// The integer is printed as-is, for example 12 gives "12", so "Items:" with units "
			// pcs" gives "Items: 12 pcs".
			integerString = num.toString();
		}
		
		if (buttonText == null) {
			buttonText = "";
		}
		
		if (!TextUtils.isEmpty(buttonText)) {
			buttonText = AppUtils.translate(buttonText);
		}
		
		textView.setText(buttonText + text + " " + integerString + units);
	}
	
	public static void setTranslatedText(TextView textView, String originalText) {
		if (originalText == null) {
			return;
		}
		
		String translatedText = AppUtils.translate(originalText);
		textView.setText(translatedText);
	}
	
	public static void setTextByRole(TextView textView, String originalText, String studentText) {
		// Both texts must be non-null even though only one is shown; otherwise the view keeps its
		// current text.
		if (originalText == null || studentText == null) {
			return;
		}
		// A user type of 5 gets studentText; every other value gets originalText.
		if (AppUtils.getUserType(Application_Schoox.getInstance()) == 5) {
			String translatedText = AppUtils.translate(studentText);
			textView.setText(translatedText);
			return;
		}
		String translatedText = AppUtils.translate(originalText);
		textView.setText(translatedText);
	}
	
	public static void setTranslatedHint(TextView textView, String originalHint) {
		if (originalHint == null) {
			return;
		}
		
		String translatedHint = AppUtils.translate(originalHint);
		textView.setHint(translatedHint);
	}
	
	public static void setVisible(View view, Boolean isVisible) {
		if (isVisible == null) {
			return;
		}
		// False sets GONE, which removes the view from layout rather than only hiding it; null
		// leaves visibility unchanged.
		if (isVisible)
			view.setVisibility(View.VISIBLE);
		else
			view.setVisibility(View.GONE);
	}
}
