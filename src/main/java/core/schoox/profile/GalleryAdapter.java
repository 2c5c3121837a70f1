/*
 * Backs a grid that shows either albums or the photos of one album, depending on mode. Mode 1
 * lists FieldGroup albums, while mode -1 lists the options of the given album. getView picks the
 * builder by mode: album cells open the album through the listener, and photo cells toggle
 * selection or report a long press. The hosting Activity_GalleryPreview supplies the views'
 * context and image loading and also acts as the GalleryListener. A photo's selection lives in its
 * option's selected flag and is drawn by applySelectionStyle.
 */
package core.schoox.profile;

import app.profile.FieldGroup;
import app.profile.MediaItem;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;

class GalleryAdapter extends BaseAdapter {
    private ArrayList items;
    private byte mode; //1-albums, -1-photos
    private LayoutInflater inflater;
    private boolean selecting;
    private GalleryListener listener;
    private Activity_GalleryPreview activity;
    /**
     * Album thumbnail height in pixels, converted from 250 dp at the activity's density.
     */
    private int thumbSize;
    private FieldGroup album;
    private class GalleryViewHolder {
        private ImageView thumbnail ;
        private TextView titleView;
    }

    interface GalleryListener{
        boolean onAlbumClick(FieldGroup album, int pos);
        boolean onToggleSelect(FieldGroup album, int pos, boolean wasSelect);
        void onPhotoLongPress(String photo);
    }

    GalleryAdapter(Activity_GalleryPreview a, byte mode, ArrayList data, FieldGroup album, boolean selecting) {
        this.activity = a;
        this.listener = a;
        this.album = album;
        this.items = data;
        this.mode = mode;
        this.selecting = selecting;
        thumbSize = AppUtils.dpToPx(a, 250);
        inflater = activity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        // Mode 1 counts the album list. Any other mode counts the options of the single album,
        // which must then be non-null.
        return (mode == 1 ? items : album.getOptions()).size();
    }

    @Override
    public Object getItem(int location) {
        // Returns the position itself rather than a data item.
        return location;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private View buildPhotoView(final int pos, View v){
        ImageView imageView;
        if (v == null){
            imageView = new ImageView(activity);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // A new photo cell fills its column and is one third of the screen width tall.
            imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.getScreenWidth(activity)/3));
        } else
            imageView = (ImageView) v;
        // A recycled cell reloads the image for its new position, and the placeholder colour shows
        // until the image arrives.
        Glide.with(activity).load((album.getOptions().get(pos)).getUrl()).placeholder(ColorRes.loading_bar_background).centerCrop().into(imageView);
        applySelectionStyle(pos, imageView);
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // In selecting mode the listener alone handles the tap. Otherwise the listener is
                // called with false, its return value is stored as the option's selected flag, and
                // the border is redrawn at once.
                if (selecting)
                    listener.onToggleSelect(album, pos, true);
                else{
                    (album.getOptions().get(pos)).setSelected( listener.onToggleSelect(album, pos, selecting) );
                    applySelectionStyle(pos, (ImageView)view);
                }
            }
        });

        imageView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                listener.onPhotoLongPress((album.getOptions().get(pos)).getUrl());
                // Returning false leaves the event unconsumed, so normal click handling may still
                // run after the long press.
                return false;
            }
        });
        return imageView;
    }

    /**
     * The 9-pixel padding lets the border background show around a selected image. Unselected
     * cells drop both, so a recycled cell does not keep an old border.
     */
    private void applySelectionStyle(int pos, ImageView imageView) {
        boolean selected = (album.getOptions().get(pos)).isSelected();
        if (selected) {
            imageView.setBackgroundResource(DrawableRes.photo_border);
            imageView.setPadding(9, 9, 9, 9);
        } else {
            imageView.setBackgroundResource(android.R.color.transparent);
            imageView.setPadding(0, 0, 0, 0);
        }
    }

    private View buildAlbumView(final int position, View convertView){
        View albumView=convertView;
        if (albumView == null){
            albumView = inflater.inflate(LayoutIds2.profile_gallery_album_item, null);
            GalleryViewHolder holder = new GalleryViewHolder();
            holder.thumbnail = albumView.findViewById(ViewIds.image_profile_gallery_album_thumbnail);
            // The height is set once, when the cell is first built, and recycled cells keep it.
            holder.thumbnail.getLayoutParams().height = thumbSize;
            holder.titleView = albumView.findViewById(ViewIds.txt_profile_gallery_album_title);
            holder.titleView.setTypeface(AppUtils.defaultTypeface);

            // The holder rides in the view tag, so recycled cells skip the view lookups.
            albumView.setTag(holder);
        }

        GalleryViewHolder holder = (GalleryViewHolder) albumView.getTag();

        holder.thumbnail.setVisibility(View.VISIBLE);
        holder.titleView.setVisibility(View.VISIBLE);
        // The first option supplies the cover image, so each album needs at least one option.
        Glide.with(activity).load(((FieldGroup) items.get(position)).getOption(0).getUrl()).placeholder(ColorRes.loading_bar_background).centerCrop().into(holder.thumbnail);
        // The title shows the name and the photo count, for example "Trip (12)".
        holder.titleView.setText(((FieldGroup) items.get(position)).getName() + " ("+ ((FieldGroup) items.get(position)).getOptions().size()+")");
        albumView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onAlbumClick((FieldGroup) items.get(position), position);
            }
        });

        return albumView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (mode == -1)
            return buildPhotoView(position, convertView);
        else
            return buildAlbumView(position, convertView);
    }
}
