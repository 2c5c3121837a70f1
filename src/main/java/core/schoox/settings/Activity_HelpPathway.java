/*
 * Shows a help and support screen with translated guidance text and two tappable contact lines.
 * The call line opens the dialer with the support number already filled in, and the text line
 * opens a messaging app addressed to the same number with "HELP" as the message body. In each line
 * a colored span covers only the phone number.
 */
package core.schoox.settings;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;
import app.resources2.ColorRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class Activity_HelpPathway extends SchooxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_help_pathway);

        setToolbarTitle(AppUtils.translate("Help and Support"));

        TextView restaurant = findViewById(ViewIds.help_info_text);
        restaurant.setTypeface(AppUtils.defaultTypeface, Typeface.BOLD);
        // Two separately translated sentences are joined with a period and a blank line, so each
        // part is looked up as its own translation key.
        restaurant.setText(AppUtils.translate("To access the initial Pathway passphrase, please search ‘Pathway’ on @Chick-fil-A, or consult your Restaurant Leader") + ".\n\n" + AppUtils.translate("Have feedback or questions?"));

        TextView hel = findViewById(ViewIds.contact_text);
        hel.setTypeface(AppUtils.defaultTypeface);
        hel.setText(AppUtils.translate("Contact Chick-fil-A HELP 24/6:"));

        TextView call = findViewById(ViewIds.call_text);
        call.setTypeface(AppUtils.defaultTypeface);

        // the span covers the phone number inside the text
        Spannable word = new SpannableString("-    Call 555-010-0199, or");
        // The offsets cover the number: characters 10 to 22 are the 12 characters of
        // "555-010-0199" after the dash, four spaces, "Call" and a space. The indexes must change
        // if the text changes.
        word.setSpan(new ForegroundColorSpan(getResources().getColor(ColorRes.link_highlight)), 10, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        call.setText(word, TextView.BufferType.SPANNABLE);
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL only fills the number into the dialer; the user still has to place
                // the call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:555-010-0199"));

                startActivity(intent);
            }
        });

        TextView text = findViewById(ViewIds.sms_text);
        text.setTypeface(AppUtils.defaultTypeface);
        Spannable word2 = new SpannableString("-    Text HELP to 555-010-0199");
        // Here the number starts at index 18, after "-    Text HELP to ", and ends at 30, the end
        // of the string.
        word2.setSpan(new ForegroundColorSpan(getResources().getColor(ColorRes.link_highlight)), 18, 30, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setText(word2);

        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The smsto URI carries the number without dashes; the sms_body extra fills the
                // message text with "HELP".
                Uri uri = Uri.parse("smsto:5550100199");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.putExtra("sms_body", "HELP");
                startActivity(intent);
            }
        });
    }
}
