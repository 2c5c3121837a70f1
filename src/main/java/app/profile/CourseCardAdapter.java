/*
 * Binds a list of CertificateRecord objects to card rows. Each card's title joins the instructor
 * and title, and its image is loaded with Picasso from getDateEarned(), then made a rounded bitmap
 * on success. The item id is stored as a Long tag on the container, and a tap hands that id to
 * ProfileLauncher.openProfile. The Context is captured when a holder is created and is later read
 * by the image callback and by the click handler.
 */
package app.profile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.RoundedImageView;

import java.util.ArrayList;

/**
 * Adapter for the course cards list.
 */
public class CourseCardAdapter extends RecyclerView.Adapter {

    /**
     * Set only in onCreateViewHolder; onSuccess and openItem rely on it, which works because
     * RecyclerView creates a holder before it binds one.
     */
    private Context context;
    /**
     * Raw list; each element is cast to CertificateRecord while binding, so an element of any
     * other type throws ClassCastException.
     */
    private ArrayList cards;

    CourseCardAdapter(ArrayList cards) {
        this.cards = cards;
    }

    static class CardHolder extends RecyclerView.ViewHolder {

        RelativeLayout container;
        RoundedImageView imageView;
        TextView titleView;

        CardHolder(View view) {
            super(view);
            container = view.findViewById(ViewIds.cardContainer);
            titleView = view.findViewById(ViewIds.cardTitle);
            imageView = view.findViewById(ViewIds.cardImage);
        }
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();

        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.courseCardRow, parent, false);
        return new CardHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final CardHolder card = (CardHolder) holder;
        CertificateRecord item = (CertificateRecord) cards.get(position);

        // With instructor "A" and title "B" the text is "A B"; a null part shows as the word null.
        card.titleView.setText(String.format("%s %s", item.getInstructor(), item.getTitle()));

        // The image is loaded from getDateEarned(); the placeholder resource is passed to both
        // placeholder and error, and onError also falls back to it.
        Picasso.get().load(item.getDateEarned())
                .placeholder(DrawableRes.cardImagePlaceholder)
                .error(DrawableRes.cardImagePlaceholder)
                .into(card.imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        // The cast requires the drawable Picasso placed in the view to be a
                        // BitmapDrawable.
                        Bitmap bitmap = ((BitmapDrawable) card.imageView.getDrawable()).getBitmap();
                        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);

                        drawable.setCircular(true);
                        // For a 200x100 bitmap the radius is max(200, 100) / 2.0f = 100.0f.
                        drawable.setCornerRadius(Math.max(bitmap.getWidth(), bitmap.getHeight()) / 2.0f);
                        card.imageView.setImageDrawable(drawable);
                    }

                    @Override
                    public void onError(Exception e) {
                        card.imageView.setImageResource(DrawableRes.cardImagePlaceholder);
                    }
                });

        // Boxed as Long because openItem casts the tag back to Long; storing any other type would
        // make that cast fail.
        card.container.setTag(Long.valueOf(item.getId()));
        card.container.setOnClickListener(view -> this.openItem(view));
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    /**
     * Opens the course whose id is stored in the clicked view's tag.
     */
    private void openItem(View view) {
        Long courseId = (Long) view.getTag();
        ProfileLauncher.openProfile(context, courseId);
    }
}
