/*
 * Shows a list of settings in a RecyclerView, each row drawn by a data-binding layout chosen from
 * the item's numeric type. getItemViewType returns that type, and onCreateViewHolder inflates the
 * matching binding and holder. Each holder's bind casts the item to the SettingItem subclass its
 * layout expects before handing it to the binding. setItems swaps the whole list.
 */
package app.settings;

import app.binding.ImageItemBinding;
import app.binding.SettingsFragmentBinding;
import app.binding.SettingsItemBinding;
import app.binding.SettingsRowBinding;
import app.binding.SwitchSettingBinding;

import app.resources2.DrawableRes;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.settings.ActionSettingItem;
import core.schoox.settings.HeaderSettingItem;
import core.schoox.settings.MapSettingItem;
import core.schoox.settings.SettingItem;
import core.schoox.settings.StringSettingItem;
import core.schoox.settings.SwitchSettingItem;
import core.schoox.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.SettingsViewHolder>{

    /**
     * Starts empty, so getItemCount returns 0 until setItems is called.
     */
    private List<SettingItem> items = new ArrayList<>();

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item type doubles as the RecyclerView view type, so items of the same type share
        // recycled holders.
        return items.get(position).type;
    }

    @Override
    public void onBindViewHolder(SettingsViewHolder viewHolder, int position) {
        viewHolder.bind(items.get(position));
    }

    @Override
    public SettingsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SettingsViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // viewType is the item's type; unknown types get no holder
        switch (viewType) {
            // Type mapping: 1 is a header row, 2 an action item with an image, 3 a string row, 4 a
            // switch, and 5 a map item with a trailing icon.
            case 5:
                SettingsItemBinding settingsBinding = SettingsItemBinding.inflate(inflater, parent, false);
                viewHolder = new SettingsIconHolder(settingsBinding);
                break;

            case 2:
                ImageItemBinding imageItemBinding = ImageItemBinding.inflate(inflater, parent, false);
                viewHolder = new SettingsImageHolder(imageItemBinding);
                break;

            case 4:
                SwitchSettingBinding switchBinding = SwitchSettingBinding.inflate(inflater, parent, false);
                viewHolder = new SettingsBlockHolder(switchBinding);
                break;

            case 3:
                SettingsFragmentBinding fragmentBinding = SettingsFragmentBinding.inflate(inflater, parent, false);
                viewHolder = new SettingsItemHolder(fragmentBinding);
                break;

            case 1:
                SettingsRowBinding rowBinding = SettingsRowBinding.inflate(inflater, parent, false);
                viewHolder = new SettingsTextHolder(rowBinding);
                break;
        }

        return viewHolder;

    }


    /**
     * The list is kept by reference, not copied, and every row is redrawn; later changes to the
     * caller's list show only after another notify.
     */
    public void setItems(List<SettingItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Base holder that keeps the generic binding and the last bound item. Subclasses cast binding
     * back to their own binding class, which matches because onCreateViewHolder pairs each holder
     * with one binding type.
     */
    abstract class SettingsViewHolder extends RecyclerView.ViewHolder {

        ViewDataBinding binding;
        SettingItem item;

        SettingsViewHolder(ViewDataBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        /**
         * Subclasses call this through super.bind, so item is recorded before the binding is
         * updated.
         */
        public void bind(SettingItem item) {
            this.item = item;
        }

    }

    /**
     * Holder for type 1 rows, backed by SettingsRowBinding.
     */
    class SettingsTextHolder extends SettingsViewHolder {

        SettingsTextHolder(SettingsRowBinding binding) {
            super(binding);
        }

        public void bindTextItem(HeaderSettingItem item) {
            super.bind(item);
            ((SettingsRowBinding) binding).setSettings(item);
        }

        @Override
        public void bind(SettingItem item) {
            // Type 1 rows must hold HeaderSettingItem.
            bindTextItem((HeaderSettingItem) item);
        }
    }

    /**
     * Holder for type 5 rows; besides binding the item, it sets a grey tinted icon at the end of
     * the title text.
     */
    class SettingsIconHolder extends SettingsViewHolder {

        SettingsIconHolder(SettingsItemBinding binding) {
            super(binding);
        }

        public void bindIconItem(MapSettingItem item) {
            // The icon goes in the end slot of the relative compound drawables, so it sits on the
            // right in left-to-right layouts and on the left in right-to-left ones.
            super.bind(item);
            ((SettingsItemBinding) binding).title.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                    AppUtils.getTintedDrawable(itemView.getContext(), DrawableRes.iconItemDrawable, Color.parseColor("#6d7276")), null);
            ((SettingsItemBinding) binding).setSettings(item);
        }

        /**
         * Type 5 rows must hold MapSettingItem; any other item makes this cast throw
         * ClassCastException.
         */
        @Override
        public void bind(SettingItem item) {
            bindIconItem((MapSettingItem) item);
        }
    }

    /**
     * Holder for type 2 rows; it fills the image view with a grey tinted drawable before binding
     * the item.
     */
    class SettingsImageHolder extends SettingsViewHolder {

        SettingsImageHolder(ImageItemBinding binding) {
            super(binding);
        }

        public void bindImageItem(ActionSettingItem item) {
            super.bind(item);
            ((ImageItemBinding) binding).imageView.setImageDrawable(AppUtils.getTintedDrawable(itemView.getContext(), DrawableRes.imageItemDrawable, Color.parseColor("#6d7276")));

            ((ImageItemBinding) binding).setSettings(item);
        }

        /**
         * Type 2 rows must hold ActionSettingItem, or this cast throws.
         */
        @Override
        public void bind(SettingItem item) {
            bindImageItem((ActionSettingItem) item);
        }

    }

    /**
     * Holder for type 3 rows, backed by SettingsFragmentBinding.
     */
    class SettingsItemHolder extends SettingsViewHolder {

        SettingsItemHolder(SettingsFragmentBinding binding) {
            super(binding);
        }

        public void bindRowItem(StringSettingItem item) {
            super.bind(item);

            ((SettingsFragmentBinding) binding).setSettings(item);
        }

        @Override
        public void bind(SettingItem item) {
            // Type 3 rows must hold StringSettingItem.
            bindRowItem((StringSettingItem) item);
        }
    }

    /**
     * Holder for type 4 rows, backed by SwitchSettingBinding.
     */
    class SettingsBlockHolder extends SettingsViewHolder {

        SettingsBlockHolder(SwitchSettingBinding binding) {
            super(binding);
        }

        public void bindBlockItem(SwitchSettingItem item) {
            super.bind(item);
            ((SwitchSettingBinding) binding).setSettings(item);
        }

        @Override
        public void bind(SettingItem item) {
            // Type 4 rows must hold SwitchSettingItem.
            bindBlockItem((SwitchSettingItem) item);
        }
    }
}
