/*
 * Shows a dialog fragment with either the user's language list or one badge's details, chosen by
 * the integer "type" in its arguments. onCreateDialog reads the arguments into the three fields,
 * inflates the matching layout, wraps it in an AlertDialog and then calls bindBadgeView to fill it
 * in. The two layouts hold different views, so the layout choice and the binding branch must stay
 * keyed on the same test, type == 0.
 */
package app.profile;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.profile.DetailsAdapter;
import core.schoox.utils.AppUtils;

import java.util.List;

public class BadgeDetailDialog extends AppCompatDialogFragment {

   public static final String TAG = "r1";

   /**
    * Zero selects the language list and any other value selects the badge layout. Bundle.getInt
    * returns 0 when the key is absent, so arguments without "type" produce the language dialog.
    */
   private int type;

   private List languages;

   private SectionItem badge;

   private void bindBadgeView(int type, View detailsView) {
      Context context = getContext();

      // The title view exists in both layouts, so it gets the shared header colors and typeface
      // before either branch sets its text.
      TextView tvTitle = detailsView.findViewById(ViewIds.dialogTitle);
      tvTitle.setBackgroundColor(AppUtils.getHeaderBackgroundColor());
      tvTitle.setTextColor(AppUtils.getHeaderTextColor());
      tvTitle.setTypeface(AppUtils.defaultTypeface);

      if (type == 0) {
         tvTitle.setText(AppUtils.translate("Your languages"));

         RecyclerView rvLanguages = detailsView.findViewById(ViewIds.languagesList);
         DetailsAdapter adapter = new DetailsAdapter((java.util.ArrayList) languages);
         rvLanguages.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
         rvLanguages.setAdapter(adapter);
      } else {
         tvTitle.setText(badge.getCode());

         TextView tvDescription = detailsView.findViewById(ViewIds.badgeDescription);
         ImageView ivLogo = detailsView.findViewById(ViewIds.badgeLogo);
         TextView tvAwardedCounter = detailsView.findViewById(ViewIds.badgeAwardedCount);
         tvAwardedCounter.setTypeface(AppUtils.defaultTypeface);
         // The value from getType is passed to Picasso as the image to load, and the placeholder
         // drawable shows in ivLogo until it arrives.
         Picasso.get()
               .load(badge.getType())
               .placeholder(DrawableRes.badgePlaceholder)
               .into(ivLogo);
         tvDescription.setTypeface(AppUtils.defaultTypeface);
         // An empty name hides the description view entirely rather than leaving a blank gap.
         if (badge.getName().equals("")) {
            tvDescription.setVisibility(View.GONE);
         } else {
            tvDescription.setText(badge.getName());
         }
         // The count is compared as text: "1" gets the singular phrase, and any other value is put
         // into the plural one, so "3" yields the translated "Awarded 3 times".
         if (badge.getExtra().equalsIgnoreCase("1")) {
            tvAwardedCounter.setText(AppUtils.translate("Awarded 1 time"));
         } else {
            tvAwardedCounter.setText(String.format(AppUtils.translate("Awarded %s times"), badge.getExtra()));
         }
      }
   }

   public Dialog onCreateDialog(Bundle savedInstanceState) {

      Context context = getContext();

      Bundle extras = getArguments();
      type = extras.getInt("type");
      languages = (List) extras.getSerializable("languages");
      badge = (SectionItem) extras.getSerializable("badge");

      android.view.LayoutInflater layoutInflaterAndroid = LayoutInflater.from(context);
      // A null parent is usual for dialog content, since the AlertDialog supplies the container
      // when it shows the view.
      View detailsView = layoutInflaterAndroid.inflate(type == 0 ? LayoutIds2.dialogLanguages : LayoutIds2.dialogBadge, null);

      AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
      alertDialogBuilder.setView(detailsView);
      AlertDialog alertDialog = alertDialogBuilder.create();

      bindBadgeView(type, detailsView);

      return alertDialog;
   }
}
