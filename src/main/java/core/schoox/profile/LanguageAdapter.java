/*
 * Lists the user's languages as Country objects, with the preferred (active) one labeled and kept
 * first. Remove deletes a row in place and re-sorts, unless it is the only language or the
 * preferred one; in that case a translated alert explains why. Edit opens Activity_AddLanguage
 * through the hosting Activity_EditLanguages' launcher, sending the chosen language and the level
 * list. The context is cast directly to that activity and to SchooxActivity, so it must be both.
 */
package core.schoox.profile;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter {

    /**
     * Raw list of Country objects, held by reference, so in-place removals change the same list
     * object the caller passed in.
     */
    private List items;
    private List levels;
    private Context context;

    public LanguageAdapter(Context context, List items, List levels) {
        this.items = items;
        this.levels = levels;
        this.context = context;
    }

    private void onEditClicked(View view){
        Intent intent = new Intent(context, Activity_AddLanguage.class);
        intent.putExtra("mode",2);
        intent.putExtra("step",2);
        // The row index comes from the tag set at bind time, and both the language and the levels
        // list are cast to Serializable to travel as intent extras.
        intent.putExtra("selected_language",(Serializable) items.get((int)view.getTag()));
        intent.putExtra("levels",(Serializable) levels);
        ((Activity_EditLanguages)context).addLanguageLauncher.launch(intent);
    }

    private void onRemoveClicked(View view){
        int position = (int)view.getTag();
        // The last remaining language is always kept, even if it is not marked active.
        if(items.size() == 1 || ((Country)items.get(position)).isActive()){
            String message = AppUtils.translate("%s is your preferred language. To remove it, change your preferred language first.");
            message = String.format(message,((Country)items.get(position)).getName());
            AlertDialogFragment alertDialogFragment = (new AlertDialogFragment.Builder())
                    .setMessage(message)
                    .setOkText(AppUtils.translate("Ok"))
                    .build();
            alertDialogFragment.show(((SchooxActivity)context).getSupportFragmentManager(),"dialog");
            return;
        }
        items.remove(position);
        sortLanguages();
    }

    /**
     * Sorts by name ignoring case, then moves the first active language to index 0 and leaves the
     * rest in order. Example: French, spanish (active), english sorts to english, French, spanish,
     * then spanish moves to the front, giving spanish, english, French.
     */
    private void sortLanguages() {
        Collections.sort(items, new LanguageNameComparator());
        for(int i = 0; i < items.size();i++){
            Country temp = (Country)items.get(i);
            if(temp.isActive()){
                if(i != 0){
                    items.remove(i);
                    items.add(0, temp);
                }
                break;
            }
        }
        // Rebinding every row also refreshes the position tags that edit and remove read, so they
        // match the new order.
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    void setData(ArrayList ll, ArrayList levels){
        this.items = ll;
        this.levels = levels;
        sortLanguages();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        LanguageViewHolder languageViewHolder = (LanguageViewHolder)holder;
        Country currentItem = (Country)items.get(position);
        languageViewHolder.nameView.setText(currentItem.getName());
        // The level text comes from the Country region field.
        languageViewHolder.levelView.setText(currentItem.getRegion());
        if(currentItem.isActive()){
            languageViewHolder.preferredLabel.setVisibility(View.VISIBLE);
        }else{
            languageViewHolder.preferredLabel.setVisibility(View.GONE);
        }
        languageViewHolder.editContainer.setTag(position);
        languageViewHolder.editContainer.setOnClickListener(this::onEditClicked);

        languageViewHolder.removeButton.setTag(position);
        languageViewHolder.removeButton.setOnClickListener(this::onRemoveClicked);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(LayoutIds2.item_profile_language, viewGroup, false);
        return new LanguageViewHolder(v);
    }

    private static class LanguageViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView levelLabel;
        private TextView levelView;
        private TextView preferredLabel;
        private RelativeLayout editContainer;
        private Button removeButton;

        LanguageViewHolder(@NonNull View itemView) {
            super(itemView);

            nameView = itemView.findViewById(ViewIds.language_name);
            levelLabel = itemView.findViewById(ViewIds.language_level_label);
            levelView = itemView.findViewById(ViewIds.language_level);
            preferredLabel = itemView.findViewById(ViewIds.language_preferred_label);
            editContainer = itemView.findViewById(ViewIds.language_edit_container);
            removeButton = itemView.findViewById(ViewIds.language_remove_button);

            levelLabel.setText(AppUtils.translate("Level:"));
            preferredLabel.setText(AppUtils.translate("Preferred Language"));
            removeButton.setText(AppUtils.translate("Remove"));
        }
    }

    private static class LanguageNameComparator implements Comparator<Country>{

        @Override
        public int compare(Country o1, Country o2) {
            // compareToIgnoreCase is called on one name and given the other, so a null name in
            // either item throws.
            return o1.getName().compareToIgnoreCase(o2.getName());
        }
    }
}
