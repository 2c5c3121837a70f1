/*
 * Shows the details of one library item and lets the user favourite it, rate it, copy its link,
 * download it or delete it. All data comes from a ContentViewModel scoped to the host activity.
 * onViewCreated observes three of its LiveData streams: itemData feeds updateContentItem and then
 * bindItem, subscriptionData feeds onRatingResponse, and pageListData feeds onFavoriteResponse.
 * Each response carries a loading flag that drives the one shared progress bar, and code -1000
 * marks an error that has a message. The bound item and the star selection in selectedRating are
 * shared between the click listeners and those response handlers. Download and delete are passed
 * on to the ContentActions callback instead of being done here.
 */
package core.schoox.content_library.content_card;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.snackbar.Snackbar;

import app.catalog.LibraryItem;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.DateTimeUtils;
import core.schoox.utils.EventTracker;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import java.util.ArrayList;
import java.util.Iterator;

public class ContentDetailFragment extends BaseFragment {

    private Context context;
    private ContentViewModel viewModel;
    private ContentActions contentActions;
    private LibraryItem item;
    private ProgressBar progressBar;
    private NestedScrollView scrollView;

    private RelativeLayout courseInfoLayout;
    private ImageView courseInfoIcon;
    private TextView courseInfoText;

    private RelativeLayout favoriteLayout;
    private TextView favoriteLabel;
    private Button favoriteButton;

    private LinearLayout infoContainer;

    private RelativeLayout creatorLayout;
    private ImageView creatorIcon;
    private TextView creatorLabel;
    private TextView creatorValue;

    private RelativeLayout viewsLayout;
    private ImageView viewsIcon;
    private TextView viewsLabel;
    private TextView viewsValue;

    private RelativeLayout fileTypeLayout;
    private ImageView fileTypeIcon;
    private TextView fileTypeLabel;
    private TextView fileTypeValue;

    private RelativeLayout sizeLayout;
    private ImageView sizeIcon;
    private TextView sizeLabel;
    private TextView sizeValue;

    private RelativeLayout durationLayout;
    private ImageView durationIcon;
    private TextView durationLabel;
    private TextView durationValue;

    private RelativeLayout languageLayout;
    private ImageView languageIcon;
    private TextView languageLabel;
    private TextView languageValue;

    private RelativeLayout uploadDateLayout;
    private ImageView uploadDateIcon;
    private TextView uploadDateLabel;
    private TextView uploadDateValue;

    private LinearLayout descriptionLayout;
    private TextView descriptionLabel;
    private TextView descriptionValue;

    private LinearLayout ratingContainer;
    private LinearLayout averageRatingLayout;
    private TextView averageRatingLabel;
    private TextView averageRatingValue;
    private ImageView averageRatingIcon;

    private RelativeLayout yourRatingLayout;
    private TextView yourRatingLabel;
    private ImageView star1;
    private ImageView star2;
    private ImageView star3;
    private ImageView star4;
    private ImageView star5;
    private Button saveRatingButton;
    /**
     * Star count the user has picked, from 1 to 5, or 0 when no star is picked; the save listener
     * sends this value to the view model.
     */
    private int selectedRating = 0;

    private RelativeLayout shareLinkLayout;
    private TextView shareLinkTitle;
    private TextView shareLinkDescription;
    private Button copyLinkButton;

    private RelativeLayout downloadLayout;
    private TextView downloadTitle;
    private TextView downloadDescription;
    private Button downloadButton;

    private RelativeLayout deleteLayout;
    private TextView deleteTitle;
    private TextView deleteDescription;
    private Button deleteButton;

    /**
     * Holds star1 to star5 in that order, so index i stands for a rating of i + 1; setupViews
     * fills it, and clearRating and showRating walk it.
     */
    private ArrayList ratingStars = new ArrayList();
    /**
     * Read once, when the fragment object is built, from the user held by the application;
     * bindItem uses it to hide the creator row and the rating section.
     */
    private boolean limitedView = Application_Schoox.getInstance().getUser().isLimitedView();

    private View.OnClickListener saveRatingListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Disabled until onRatingResponse re-enables it on an error or a later star tap
            // enables it again, so one selection is not sent twice while a request is pending.
            ContentDetailFragment.this.saveRatingButton.setEnabled(false);
            ContentDetailFragment.this.viewModel.rateElement(ContentDetailFragment.this.selectedRating);
        }
    };

    private View.OnClickListener favoriteListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The event is tracked only when the item is not yet shared, that is, when the tap
            // marks it as a favourite and does not unmark it.
            if (!ContentDetailFragment.this.item.isShared()) {
                EventTracker.track("resource_favorite", ContentDetailFragment.this.item, "Single Item");
            }
            // Sends the opposite of the current shared flag; item is only set by bindItem, so this
            // listener relies on an item having been bound first, and the new state is applied in
            // onFavoriteResponse.
            ContentDetailFragment.this.viewModel.setFavoriteAcademy(Application_Schoox.getInstance().getUser().getId(), !ContentDetailFragment.this.item.isShared());
        }
    };

    private View.OnClickListener copyLinkListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AppUtils.trackEvent(Application_Schoox.getInstance(), "content", "action", "copy permanent link");
            // The system clipboard is reached through the application context, so the copy does
            // not depend on this fragment's own context.
            Context appContext = Application_Schoox.getInstance();
            ((ClipboardManager) appContext.getSystemService(Context.CLIPBOARD_SERVICE))
                    .setPrimaryClip(ClipData.newPlainText("permanent", ContentDetailFragment.this.item.getPermaLink()));
            // The snackbar is anchored to the activity's view with id coordinator, so the host
            // activity's layout must contain that view and the fragment must be attached when the
            // button is tapped.
            Snackbar.make(ContentDetailFragment.this.getActivity().findViewById(ViewIds.coordinator), AppUtils.translate("Link copied"), Snackbar.LENGTH_SHORT)
                    .show();
        }
    };

    /**
     * Host-side handlers for the download and delete buttons; this fragment only calls them and
     * performs neither action itself.
     */
    public interface ContentActions {
        void onDelete();

        void onDownload();
    }

    /**
     * Resets every star to the empty icon; it relies on this.context, which bindViews sets.
     */
    private void clearRating() {
        Iterator it = this.ratingStars.iterator();
        while (it.hasNext()) {
            ((ImageView) it.next()).setBackground(ContextCompat.getDrawable(this.context, DrawableRes.ic_star_empty));
        }
        // Clearing the selection also disables saving, so showRating, which starts here, leaves
        // the button disabled unless its caller enables it afterwards.
        this.saveRatingButton.setEnabled(false);
        this.selectedRating = 0;
    }

    private void onFavoriteResponse(FavoriteResponse favoriteResponse) {
        // A null value only hides the progress bar; the favourite button and item stay as they
        // were.
        if (favoriteResponse == null) {
            this.progressBar.setVisibility(View.GONE);
            return;
        }
        // While loading, the bar is shown and nothing else changes; a later non-loading value
        // finishes the update.
        this.progressBar.setVisibility(favoriteResponse.isLoading() ? View.VISIBLE : View.GONE);
        if (favoriteResponse.isLoading()) {
            return;
        }
        // On an error the button is enabled again so the user can retry, and the server's message
        // is shown.
        if (favoriteResponse.getCode() == -1000) {
            this.favoriteButton.setEnabled(true);
            AppUtils.showErrorMessage(getActivity(), favoriteResponse.getMessage());
        } else if (favoriteResponse.getCode() == 200) {
            // On success the item's shared flag is taken from the response, not flipped locally,
            // and the button background is drawn from that flag: active drawable when shared,
            // normal one otherwise.
            this.viewModel.setRated(true);
            this.item.setShared(favoriteResponse.isFavorite());
            this.favoriteButton.setBackground(ContextCompat.getDrawable(this.context, this.item.isShared() ? DrawableRes.bg_button_favorite_active : DrawableRes.bg_button_favorite));
        } else {
            // Any code other than 200 or -1000 re-enables the button and shows a generic error
            // without a message.
            this.favoriteButton.setEnabled(true);
            AppUtils.showGenericError(getActivity());
        }
    }

    private void bindViews(View view) {
        // this.context is captured here, so every drawable lookup in setupViews, bindItem and the
        // star methods needs this method to have run first.
        this.context = getContext();
        this.scrollView = view.findViewById(ViewIds.details_scroll);
        this.courseInfoLayout = view.findViewById(ViewIds.course_info_layout);
        this.courseInfoIcon = view.findViewById(ViewIds.course_info_icon);
        this.courseInfoText = view.findViewById(ViewIds.course_info_text);
        this.progressBar = view.findViewById(ViewIds.progress_bar);
        this.favoriteLayout = view.findViewById(ViewIds.favorite_layout);
        this.favoriteLabel = view.findViewById(ViewIds.favorite_label);
        this.favoriteButton = view.findViewById(ViewIds.favorite_button);
        this.infoContainer = view.findViewById(ViewIds.info_container);
        this.creatorLayout = view.findViewById(ViewIds.creator_layout);
        this.creatorIcon = view.findViewById(ViewIds.creator_icon);
        this.creatorLabel = view.findViewById(ViewIds.creator_label);
        this.creatorValue = view.findViewById(ViewIds.creator_value);
        this.viewsLayout = view.findViewById(ViewIds.views_layout);
        this.viewsIcon = view.findViewById(ViewIds.views_icon);
        this.viewsLabel = view.findViewById(ViewIds.views_label);
        this.viewsValue = view.findViewById(ViewIds.views_value);
        this.fileTypeLayout = view.findViewById(ViewIds.file_type_layout);
        this.fileTypeIcon = view.findViewById(ViewIds.file_type_icon);
        this.fileTypeLabel = view.findViewById(ViewIds.file_type_label);
        this.fileTypeValue = view.findViewById(ViewIds.file_type_value);
        this.sizeLayout = view.findViewById(ViewIds.size_layout);
        this.sizeIcon = view.findViewById(ViewIds.size_icon);
        this.sizeLabel = view.findViewById(ViewIds.size_label);
        this.sizeValue = view.findViewById(ViewIds.size_value);
        this.durationLayout = view.findViewById(ViewIds.duration_layout);
        this.durationIcon = view.findViewById(ViewIds.duration_icon);
        this.durationLabel = view.findViewById(ViewIds.duration_label);
        this.durationValue = view.findViewById(ViewIds.duration_value);
        this.languageLayout = view.findViewById(ViewIds.language_layout);
        this.languageIcon = view.findViewById(ViewIds.language_icon);
        this.languageLabel = view.findViewById(ViewIds.language_label);
        this.languageValue = view.findViewById(ViewIds.language_value);
        this.uploadDateLayout = view.findViewById(ViewIds.upload_date_layout);
        this.uploadDateIcon = view.findViewById(ViewIds.upload_date_icon);
        this.uploadDateLabel = view.findViewById(ViewIds.upload_date_label);
        this.uploadDateValue = view.findViewById(ViewIds.upload_date_value);
        this.descriptionLayout = view.findViewById(ViewIds.description_layout);
        this.descriptionLabel = view.findViewById(ViewIds.description_label);
        this.descriptionValue = view.findViewById(ViewIds.description_value);
        this.ratingContainer = view.findViewById(ViewIds.rating_container);
        this.averageRatingLayout = view.findViewById(ViewIds.average_rating_layout);
        this.averageRatingLabel = view.findViewById(ViewIds.average_rating_label);
        this.averageRatingValue = view.findViewById(ViewIds.average_rating_value);
        this.averageRatingIcon = view.findViewById(ViewIds.average_rating_icon);
        this.yourRatingLayout = view.findViewById(ViewIds.your_rating_layout);
        this.yourRatingLabel = view.findViewById(ViewIds.your_rating_label);
        this.star1 = view.findViewById(ViewIds.rating_star_1);
        this.star2 = view.findViewById(ViewIds.rating_star_2);
        this.star3 = view.findViewById(ViewIds.rating_star_3);
        this.star4 = view.findViewById(ViewIds.rating_star_4);
        this.star5 = view.findViewById(ViewIds.rating_star_5);
        this.saveRatingButton = view.findViewById(ViewIds.rating_save_button);
        this.shareLinkLayout = view.findViewById(ViewIds.share_link_layout);
        this.shareLinkTitle = view.findViewById(ViewIds.share_link_title);
        this.shareLinkDescription = view.findViewById(ViewIds.share_link_description);
        this.copyLinkButton = view.findViewById(ViewIds.share_link_button);
        this.downloadLayout = view.findViewById(ViewIds.download_layout);
        this.downloadTitle = view.findViewById(ViewIds.download_title);
        this.downloadDescription = view.findViewById(ViewIds.download_description);
        this.downloadButton = view.findViewById(ViewIds.download_button);
        this.deleteLayout = view.findViewById(ViewIds.delete_layout);
        this.deleteTitle = view.findViewById(ViewIds.delete_title);
        this.deleteDescription = view.findViewById(ViewIds.delete_description);
        this.deleteButton = view.findViewById(ViewIds.delete_button);
    }

    /**
     * Sets the fixed, translated labels, icons and click listeners that do not depend on the item;
     * per-item values and visibility are set later in bindItem.
     */
    private void setupViews() {
        this.courseInfoIcon.setBackground(ContextCompat.getDrawable(this.context, DrawableRes.ic_course_info));
        this.favoriteLabel.setText(AppUtils.translate("Mark as favourite"));
        this.favoriteButton.setText(AppUtils.translate("Favourite"));
        this.favoriteButton.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(this.context, DrawableRes.ic_favorite), null);
        this.favoriteButton.setBackground(ContextCompat.getDrawable(this.context, DrawableRes.bg_button_favorite));
        this.favoriteButton.setOnClickListener(this.favoriteListener);
        this.creatorIcon.setBackground(ContextCompat.getDrawable(this.context, DrawableRes.ic_creator));
        this.creatorLabel.setText(AppUtils.translate("Creator:"));
        this.viewsIcon.setBackground(ContextCompat.getDrawable(this.context, DrawableRes.ic_views));
        this.viewsLabel.setText(AppUtils.translate("Views:"));
        this.fileTypeIcon.setBackground(ContextCompat.getDrawable(this.context, DrawableRes.ic_file_type));
        this.fileTypeLabel.setText(AppUtils.translate("File Type:"));
        this.sizeIcon.setBackground(ContextCompat.getDrawable(this.context, DrawableRes.ic_size));
        this.sizeLabel.setText(AppUtils.translate("Size:"));
        this.durationIcon.setBackground(ContextCompat.getDrawable(this.context, DrawableRes.ic_duration));
        this.durationLabel.setText(AppUtils.translate("Duration:"));
        this.languageIcon.setBackground(ContextCompat.getDrawable(this.context, DrawableRes.ic_language));
        this.languageLabel.setText(AppUtils.translate("Language:"));
        this.uploadDateIcon.setBackground(ContextCompat.getDrawable(this.context, DrawableRes.ic_upload_date));
        this.uploadDateLabel.setText(AppUtils.translate("Upload Date:"));
        this.descriptionLabel.setText(AppUtils.translate("Description"));
        this.averageRatingLabel.setText(AppUtils.translate("Average Rating"));
        this.averageRatingIcon.setBackground(ContextCompat.getDrawable(this.context, DrawableRes.ic_star_filled));
        this.yourRatingLabel.setText(AppUtils.translate("Your Rating"));
        this.star1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContentDetailFragment.this.onStarClicked(1);
            }
        });
        this.star2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContentDetailFragment.this.onStarClicked(2);
            }
        });
        this.star3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContentDetailFragment.this.onStarClicked(3);
            }
        });
        this.star4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContentDetailFragment.this.onStarClicked(4);
            }
        });
        this.star5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContentDetailFragment.this.onStarClicked(5);
            }
        });
        // ratingStars is a field that outlives the view, so it is emptied before the new star
        // views are added; otherwise a recreated view would leave stars from the old view in the
        // list.
        this.ratingStars.clear();
        this.ratingStars.add(this.star1);
        this.ratingStars.add(this.star2);
        this.ratingStars.add(this.star3);
        this.ratingStars.add(this.star4);
        this.ratingStars.add(this.star5);
        // Starts with all stars empty, no selection and saving disabled until an item is bound or
        // a star is tapped.
        clearRating();
        this.saveRatingButton.setText(AppUtils.translate("Save"));
        this.saveRatingButton.setOnClickListener(this.saveRatingListener);
        this.shareLinkTitle.setText(AppUtils.translate("Private Share Link"));
        this.shareLinkDescription.setText(AppUtils.translate("Copy and share this content via a shareable link"));
        this.copyLinkButton.setText(AppUtils.translate("Copy Link"));
        this.copyLinkButton.setOnClickListener(this.copyLinkListener);
        this.downloadTitle.setText(AppUtils.translate("Download"));
        this.downloadDescription.setText(AppUtils.translate("Download this content item"));
        this.downloadButton.setText(AppUtils.translate("Download"));
        // Both download and delete call contentActions directly, so it must have been set by
        // newInstance or by onAttach before either button is tapped.
        this.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContentDetailFragment.this.contentActions.onDownload();
            }
        });
        this.deleteTitle.setText(AppUtils.translate("Delete this item"));
        this.deleteDescription.setText(AppUtils.translate("Permanently delete this item from the library"));
        this.deleteButton.setText(AppUtils.translate("Delete"));
        this.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContentDetailFragment.this.contentActions.onDelete();
            }
        });
    }

    /**
     * The callback is kept only in this field, not in the arguments bundle; a fragment recreated
     * by the system takes its host activity in onAttach. The download and delete buttons call it
     * directly.
     */
    public static ContentDetailFragment newInstance(ContentActions contentActions) {
        ContentDetailFragment contentDetailFragment = new ContentDetailFragment();
        contentDetailFragment.contentActions = contentActions;
        return contentDetailFragment;
    }

    /**
     * Handles the result of saving a rating that rateElement started.
     */
    private void onRatingResponse(RatingSummary ratingSummary) {
        if (ratingSummary == null) {
            this.progressBar.setVisibility(View.GONE);
            return;
        }
        this.progressBar.setVisibility(ratingSummary.isLoading() ? View.VISIBLE : View.GONE);
        if (ratingSummary.isLoading()) {
            return;
        }
        // On an error the save button is enabled again so the same selection can be resent, and
        // the message is shown.
        if (ratingSummary.getCode() == -1000) {
            this.saveRatingButton.setEnabled(true);
            AppUtils.showErrorMessage(getActivity(), ratingSummary.getMessage());
        } else if (ratingSummary.getAverage() != 0.0d) {
            // A nonzero average counts as success: the picked star count is stored on the item
            // through setViewCount, which onStarClicked and bindItem later read as the saved
            // rating, and only the average text changes, leaving averageRatingLayout's visibility
            // as bindItem set it; a non-error response with an average of 0.0 changes nothing and
            // leaves saving disabled.
            this.item.setViewCount(this.selectedRating);
            this.viewModel.setRated(true);
            this.averageRatingValue.setText(String.valueOf(ratingSummary.getAverage()));
        }
    }

    /**
     * Decides whether the details are shown at all: null, an error or a resource id of 0 hide the
     * scroll view, and only a loaded item with a nonzero id reaches bindItem.
     */
    private void updateContentItem(LibraryItem libraryItem) {
        if (libraryItem == null) {
            this.scrollView.setVisibility(View.GONE);
            this.progressBar.setVisibility(View.GONE);
            return;
        }
        this.progressBar.setVisibility(libraryItem.isLoading() ? View.VISIBLE : View.GONE);
        if (libraryItem.isLoading()) {
            return;
        }
        // An error hides the details and shows the server's message.
        if (libraryItem.getCode() == -1000) {
            this.scrollView.setVisibility(View.GONE);
            AppUtils.showErrorMessage(getActivity(), libraryItem.getMessage());
        } else if (libraryItem.getResourceId() == 0) {
            // A resource id of 0 hides the details without any message.
            this.scrollView.setVisibility(View.GONE);
        } else {
            this.scrollView.setVisibility(View.VISIBLE);
            bindItem(libraryItem);
        }
    }

    /**
     * Fills each section from the item and sets its visibility; every row is set to VISIBLE or
     * GONE on each call, so binding a second item never leaves rows from the first one showing.
     */
    private void bindItem(LibraryItem libraryItem) {
        this.item = libraryItem;
        // The course note has three texts: both flags true gives "Lecture & Supplemental
        // Material", only isDownloadable gives "Lecture", only isVisible gives "Supplemental
        // Material"; with both false the row is hidden.
        if (libraryItem.isDownloadable() || this.item.isVisible()) {
            this.courseInfoLayout.setVisibility(View.VISIBLE);
            if (this.item.isVisible() && this.item.isDownloadable()) {
                this.courseInfoText.setText(AppUtils.translate("This item is part of a Course as a Lecture & Supplemental Material"));
            } else if (this.item.isDownloadable()) {
                this.courseInfoText.setText(AppUtils.translate("This item is part of a Course as a Lecture"));
            } else if (this.item.isVisible()) {
                this.courseInfoText.setText(AppUtils.translate("This item is part of a Course as a Supplemental Material"));
            }
        } else {
            this.courseInfoLayout.setVisibility(View.GONE);
        }
        // The favourite row appears only when isStarred is true, and its button background follows
        // isShared, the same rule onFavoriteResponse uses.
        if (this.item.isStarred()) {
            this.favoriteLayout.setVisibility(View.VISIBLE);
            this.favoriteButton.setBackground(ContextCompat.getDrawable(this.context, this.item.isShared() ? DrawableRes.bg_button_favorite_active : DrawableRes.bg_button_favorite));
        } else {
            this.favoriteLayout.setVisibility(View.GONE);
        }
        // In limited view the creator row is always hidden, whatever the item holds.
        if (this.limitedView) {
            this.creatorLayout.setVisibility(View.GONE);
        } else {
            this.creatorLayout.setVisibility(View.VISIBLE);
            // A user id above 0 builds "First Last" from the non-empty parts; if only the last
            // name is present the text starts with a space, as in " Smith", and with no id the
            // value is blank.
            if (this.item.getUserId() > 0) {
                StringBuilder sb = new StringBuilder();
                if (AppUtils.nullIfEmpty(this.item.getUserFirstname()) != null) {
                    sb.append(this.item.getUserFirstname());
                }
                if (AppUtils.nullIfEmpty(this.item.getUserLastname()) != null) {
                    sb.append(" " + this.item.getUserLastname());
                }
                this.creatorValue.setText(sb.toString());
            } else {
                this.creatorValue.setText("");
            }
        }
        if (this.item.isNew()) {
            this.viewsLayout.setVisibility(View.VISIBLE);
            this.viewsValue.setText(String.valueOf(this.item.getDownloadCount()));
        } else {
            this.viewsLayout.setVisibility(View.GONE);
        }
        // The row starts hidden and is shown only by one of the two branches below, so an item
        // with neither a provider icon URL nor a file extension keeps it hidden.
        this.fileTypeLayout.setVisibility(View.GONE);
        // A provider icon URL takes priority: the caption is shown as the file type and the file
        // extension is not looked at.
        if (this.item.getProviderIconUrl() != null) {
            this.fileTypeLayout.setVisibility(View.VISIBLE);
            this.fileTypeValue.setText(this.item.getCaption());
        } else if (this.item.getFileExtension() != null) {
            // A "zip" extension, in any letter case, hides the row; any other extension is shown
            // as it is.
            if (this.item.getFileExtension().equalsIgnoreCase("zip")) {
                this.fileTypeLayout.setVisibility(View.GONE);
            } else {
                this.fileTypeLayout.setVisibility(View.VISIBLE);
                this.fileTypeValue.setText(this.item.getFileExtension());
            }
        }
        // nullIfEmpty is applied to the string fields below so that both null and empty values
        // hide their rows.
        if (AppUtils.nullIfEmpty(this.item.getFileSize()) != null) {
            this.sizeLayout.setVisibility(View.VISIBLE);
            this.sizeValue.setText(this.item.getFileSize());
        } else {
            this.sizeLayout.setVisibility(View.GONE);
        }
        // Only a positive duration is shown, and it is formatted by formatDuration; zero or
        // negative hides the row.
        if (this.item.getDuration() > 0) {
            this.durationLayout.setVisibility(View.VISIBLE);
            this.durationValue.setText(formatDuration(this.item.getDuration()));
        } else {
            this.durationLayout.setVisibility(View.GONE);
        }
        // The language row shows the name of the item's metadata object and is hidden when that
        // object is null.
        if (this.item.getMetadata() != null) {
            this.languageLayout.setVisibility(View.VISIBLE);
            this.languageValue.setText(this.item.getMetadata().getName());
        } else {
            this.languageLayout.setVisibility(View.GONE);
        }
        // The upload date text is produced by DateTimeUtils.formatStoredDate from getSourceName.
        if (AppUtils.nullIfEmpty(this.item.getSourceName()) != null) {
            this.uploadDateLayout.setVisibility(View.VISIBLE);
            this.uploadDateValue.setText(DateTimeUtils.formatStoredDate(this.item.getSourceName()));
        } else {
            this.uploadDateLayout.setVisibility(View.GONE);
        }
        // The description is set through AppUtils.setHtmlText, not setText, so its markup is
        // handled by that helper.
        if (AppUtils.nullIfEmpty(this.item.getDescription()) != null) {
            this.descriptionLayout.setVisibility(View.VISIBLE);
            AppUtils.setHtmlText(this.descriptionValue, this.item.getDescription());
        } else {
            this.descriptionLayout.setVisibility(View.GONE);
        }
        // Rating is hidden in limited view and for items where isBookmarked is false; otherwise
        // both the rating container and the user's own stars are shown.
        if (this.limitedView) {
            this.ratingContainer.setVisibility(View.GONE);
            this.yourRatingLayout.setVisibility(View.GONE);
        } else if (this.item.isBookmarked()) {
            this.ratingContainer.setVisibility(View.VISIBLE);
            this.yourRatingLayout.setVisibility(View.VISIBLE);
            // The average row appears only for a rating above 0.0, so an item with no ratings yet
            // shows just the user's stars.
            if (this.item.getRating() > 0.0d) {
                this.averageRatingLayout.setVisibility(View.VISIBLE);
                this.averageRatingValue.setText(String.valueOf(this.item.getRating()));
            } else {
                this.averageRatingLayout.setVisibility(View.GONE);
            }
            // A saved count above 0 pre-fills that many stars and becomes the selection; otherwise
            // every star is cleared.
            if (this.item.getViewCount() > 0) {
                showRating(this.item.getViewCount());
                this.selectedRating = this.item.getViewCount();
            } else {
                clearRating();
            }
            // Whatever was pre-filled, saving starts disabled, so the button turns on only after
            // the user changes the stars.
            this.saveRatingButton.setEnabled(false);
        } else {
            this.ratingContainer.setVisibility(View.GONE);
            this.yourRatingLayout.setVisibility(View.GONE);
        }
        // Copying a link is offered only when the item has a non-empty permalink, which
        // copyLinkListener puts on the clipboard.
        if (AppUtils.nullIfEmpty(this.item.getPermaLink()) != null) {
            this.shareLinkLayout.setVisibility(View.VISIBLE);
        } else {
            this.shareLinkLayout.setVisibility(View.GONE);
        }
        // The download row's visibility follows the thumbnail URL: shown when it is non-empty,
        // hidden otherwise.
        if (AppUtils.nullIfEmpty(this.item.getThumbnailUrl()) != null) {
            this.downloadLayout.setVisibility(View.VISIBLE);
        } else {
            this.downloadLayout.setVisibility(View.GONE);
        }
        // Delete is offered only when isEditableFlag is true and both isHighlighted and
        // isPreviewable are false.
        if (this.item.isEditableFlag() && !this.item.isHighlighted() && !this.item.isPreviewable()) {
            this.deleteLayout.setVisibility(View.VISIBLE);
        } else {
            this.deleteLayout.setVisibility(View.GONE);
        }
    }

    // Formats a number of seconds as [hh:]mm:ss.
    private String formatDuration(int seconds) {
        // Splits the total into whole hours, then minutes and seconds from what is left; for 3725
        // this gives hours 1, remainder 125, minutes 2, secs 5.
        int hours = seconds / 3600;
        int remainder = seconds - (hours * 3600);
        int minutes = remainder / 60;
        int secs = remainder - (minutes * 60);
        StringBuilder sb = new StringBuilder("");
        // Hours are written only when above 0, padded to two digits below 10, so 3725 becomes
        // "01:02:05" while 59 becomes "00:59" and 36000 becomes "10:00:00".
        if (hours > 0) {
            if (hours < 10) {
                sb.append("0" + hours + ":");
            } else {
                sb.append(hours + ":");
            }
        }
        // Minutes and seconds are always written and padded to two digits, with "00" for zero.
        if (minutes > 0) {
            if (minutes < 10) {
                sb.append("0" + minutes + ":");
            } else {
                sb.append(minutes + ":");
            }
        } else {
            sb.append("00:");
        }
        if (secs > 0) {
            if (secs < 10) {
                sb.append("0" + secs);
            } else {
                sb.append(secs);
            }
        } else {
            sb.append("00");
        }
        return sb.toString();
    }

    /**
     * Draws the first rating stars as filled and the rest as empty; for 3, indexes 0 to 2, which
     * are star1 to star3, are filled.
     */
    private void showRating(int rating) {
        clearRating();
        // clearRating runs first, so stars from a larger earlier selection are emptied; its side
        // effect of disabling the save button stays in place unless the caller enables it again.
        for (int index = 0; index < this.ratingStars.size(); index++) {
            if (index < rating) {
                ((ImageView) this.ratingStars.get(index)).setBackground(ContextCompat.getDrawable(this.context, DrawableRes.ic_star_filled));
            }
        }
        // Overwrites the 0 that clearRating stored, so selectedRating always matches the filled
        // stars after this call.
        this.selectedRating = rating;
    }

    // Tapping the currently selected star restores the saved rating or clears the selection.
    private void onStarClicked(int rating) {
        // Reached only when the tapped star is already the selection; the stars pass only 1 to 5
        // here.
        if (rating == this.selectedRating) {
            // Since rating is at least 1, this condition holds exactly when a saved count above 0
            // exists: for example, with 3 saved, picking 5 and tapping 5 again redraws 3 stars and
            // disables saving; with nothing saved, picking 2 and tapping 2 again clears
            // everything.
            if ((rating != this.item.getViewCount() && this.item.getViewCount() > 0) || rating == this.item.getViewCount()) {
                showRating(this.item.getViewCount());
                this.saveRatingButton.setEnabled(false);
                return;
            } else {
                clearRating();
                return;
            }
        }
        // Any new star from 1 to 5 is drawn through showRating and becomes the selection.
        if (rating == 1) {
            showRating(1);
        } else if (rating == 2) {
            showRating(2);
        } else if (rating == 3) {
            showRating(3);
        } else if (rating == 4) {
            showRating(4);
        } else if (rating == 5) {
            showRating(5);
        }
        // Enabled after showRating, because showRating disables saving through clearRating; in the
        // other order the button would stay disabled.
        this.saveRatingButton.setEnabled(true);
    }

    /**
     * Links the fragment to its callback and to the shared view model before any view is created.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A callback passed to newInstance takes priority; otherwise, and after the system
        // recreates the fragment, the host context is used if it implements ContentActions.
        if (this.contentActions == null && context instanceof ContentActions) {
            this.contentActions = (ContentActions) context;
        }
        // The view model comes from the activity's ViewModelProvider, so any fragment in the same
        // activity that asks for ContentViewModel gets this same instance and its data.
        this.viewModel = new ViewModelProvider(requireActivity()).get(ContentViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The layout is inflated without a parent and returned to the framework, which attaches it
        // to the container.
        View inflate = layoutInflater.inflate(LayoutIds2.fragment_content_detail, null);
        // bindViews has to come before setupViews because setupViews uses the view fields and
        // this.context that bindViews assigns.
        bindViews(inflate);
        setupViews();
        return inflate;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The observers are tied to the view's lifecycle, so they stop when the view is destroyed
        // and are added again when it is recreated; LiveData then delivers its latest value, so an
        // item loaded earlier is bound at once.
        this.viewModel.itemData.observe(getViewLifecycleOwner(), new Observer<LibraryItem>() {
            @Override
            public void onChanged(LibraryItem libraryItem) {
                ContentDetailFragment.this.updateContentItem(libraryItem);
            }
        });
        // subscriptionData carries the outcome of rating saves and goes to onRatingResponse.
        this.viewModel.subscriptionData.observe(getViewLifecycleOwner(), new Observer<RatingSummary>() {
            @Override
            public void onChanged(RatingSummary ratingSummary) {
                ContentDetailFragment.this.onRatingResponse(ratingSummary);
            }
        });
        // pageListData carries the outcome of favourite changes and goes to onFavoriteResponse.
        this.viewModel.pageListData.observe(getViewLifecycleOwner(), new Observer<FavoriteResponse>() {
            @Override
            public void onChanged(FavoriteResponse favoriteResponse) {
                ContentDetailFragment.this.onFavoriteResponse(favoriteResponse);
            }
        });
    }
}
