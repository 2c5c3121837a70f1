/*
 * A screen section that shows one study group's summary, built from a Group and academy id passed
 * through the fragment's arguments. onCreate restores both values, onCreateView looks up and
 * styles every view, and it calls populateViews only when group.isFlagged() returns true.
 * populateViews shows either an empty state or the summary, the details counts and the four
 * section previews: wall feeds, discussions, content and polls. Each section is driven by a
 * permission flag and a "latest" item on the group. Click listeners open the matching activity
 * with extras copied from the group, and the create-topic dialog calls back into this fragment.
 */
package core.schoox.groups;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.discussion.CreateTopicDialog;
import app.discussion.Topic;
import app.discussion2.Assessment;
import app.resources2.Academy;
import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import com.squareup.picasso.Picasso;

import core.schoox.content_library.Activity_GroupContent;
import core.schoox.discussion.Activity_Comments;
import core.schoox.discussion.Activity_Topics;
import core.schoox.emails.Activity_EmailWallPost;
import core.schoox.players.WebsiteViewLollipop;
import core.schoox.polls.Activity_Poll;
import core.schoox.polls2.PollSummary;
import core.schoox.standalone_polls.Activity_StandalonePolls;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.wall.Activity_Feeds;
import core.schoox.wall.Activity_NewWallPost;

/**
 * Implements CreateTopicDialog.CreateTopicListener because newTopicClickListener passes this
 * fragment to the dialog, which then calls onTopicCreated or onTopicPending.
 */
public class GroupDetailsFragment extends Fragment implements CreateTopicDialog.CreateTopicListener {
    /**
     * The hosting context must implement this interface, or onAttach reports an invalid host; it
     * declares no methods.
     */
    interface GroupHost {

    }

    /**
     * Set in onAttach when the context is a GroupHost and cleared in onDetach, so it is non-null
     * only while the fragment is attached to such a host.
     */
    private GroupHost host;

    /**
     * Read from the arguments in onCreate and used by every binder and listener; it stays null if
     * the fragment was created without arguments.
     */
    private Group group;

    private RelativeLayout emptyLayout;
    private ProgressBar loadingBar;
    private Button emptyButton;

    private RelativeLayout summarySection;
    private RelativeLayout descriptionRow;
    private RelativeLayout feedsSection;
    private RelativeLayout discussionsSection;
    private RelativeLayout contentSection;
    private RelativeLayout pollsSection;

    private RelativeLayout detailsToggle;
    private RelativeLayout detailsPanel;
    private ImageView detailsArrow;
    private TextView detailsLabel;
    private TextView coursesCount;
    private TextView lessonsCount;
    private TextView tagsText;
    private TextView documentsCount;
    private TextView quizzesCount;
    private TextView assignmentsCount;
    private TextView pollsCount;
    private TextView descriptionLabel;
    private TextView descriptionText;

    private RelativeLayout coursesRow;
    private RelativeLayout lessonsRow;
    private RelativeLayout documentsRow;
    private RelativeLayout quizzesRow;
    private RelativeLayout assignmentsRow;
    private RelativeLayout pollsCountRow;

    private TextView feedsTitle;
    private RelativeLayout feedsRow;
    private TextView feedsSeeAll;
    private RelativeLayout feedsEmptyRow;
    private RelativeLayout feedsContentRow;
    private TextView feedsEmptyText;
    private TextView feedsCreateButton;
    private ImageView feedsThumbnail;
    private TextView feedsAuthor;
    private TextView feedsMessage;

    private TextView discussionsTitle;
    private RelativeLayout discussionsRow;
    private TextView discussionsSeeAll;
    private RelativeLayout discussionsEmptyRow;
    private RelativeLayout discussionContentRow;
    private TextView discussionsEmptyText;
    private TextView discussionsCreateButton;
    private ImageView discussionThumbnail;
    private TextView discussionCommentedText;
    private TextView discussionTopicText;
    private TextView discussionOnTopicLabel;
    private TextView discussionTopicTitle;

    private TextView contentLabel;
    private RelativeLayout contentRow;
    private TextView contentSeeAll;
    private RelativeLayout contentEmptyRow;
    private RelativeLayout contentItemRow;
    private TextView contentEmptyText;
    private TextView uploadButton;
    private ImageView contentThumbnail;
    private TextView contentTitle;
    private TextView contentAuthor;

    private TextView pollTitle;
    private RelativeLayout pollsListRow;
    private TextView pollsSeeAll;
    private TextView pollsEmptyText;
    private TextView pollQuestion;

    /**
     * A zero value makes newPostClickListener send isMyWall=true; populateViews also uses this id
     * to decide whether the polls section is shown, and it is passed on to the email and polls
     * screens.
     */
    private int acadId;

    /**
     * Factory that puts the group and academy id into the arguments Bundle, so they are restored
     * from the arguments when the fragment is recreated. Group must be Serializable for
     * putSerializable to accept it.
     */
    public static GroupDetailsFragment newInstance(Group group, int acadId) {
        GroupDetailsFragment fragment = new GroupDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable("group", group);
        args.putInt("acadId", acadId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, group stays null and acadId stays 0; populateViews checks for a null
        // group, but onCreateView calls group.isFlagged() first.
        if (getArguments() != null) {
            group = (Group) getArguments().getSerializable("group");
            acadId = getArguments().getInt("acadId");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(LayoutIds2.fragment_group_details, container, false);

        // Empty state
        emptyLayout = view.findViewById(ViewIds.empty_layout);

        // Main sections
        summarySection = view.findViewById(ViewIds.summary_section);
        descriptionRow = view.findViewById(ViewIds.description_row);
        feedsSection = view.findViewById(ViewIds.feeds_section);
        discussionsSection = view.findViewById(ViewIds.discussions_section);
        contentSection = view.findViewById(ViewIds.content_section);
        pollsSection = view.findViewById(ViewIds.polls_section);

        // Details toggle
        detailsToggle = view.findViewById(ViewIds.details_toggle);
        detailsPanel = view.findViewById(ViewIds.details_panel);
        detailsArrow = view.findViewById(ViewIds.details_arrow);
        detailsLabel = view.findViewById(ViewIds.details_label);
        // Every text view that is bound later gets the shared AppUtils typeface here, so text set
        // afterwards keeps the same font.
        detailsLabel.setTypeface(AppUtils.typeface);
        detailsLabel.setText(AppUtils.translate("Details:"));

        // Counts
        coursesCount = view.findViewById(ViewIds.courses_count);
        lessonsCount = view.findViewById(ViewIds.lessons_count);
        tagsText = view.findViewById(ViewIds.tags_text);
        documentsCount = view.findViewById(ViewIds.documents_count);
        quizzesCount = view.findViewById(ViewIds.quizzes_count);
        assignmentsCount = view.findViewById(ViewIds.assignments_count);
        pollsCount = view.findViewById(ViewIds.polls_count);

        coursesCount.setTypeface(AppUtils.typeface);
        lessonsCount.setTypeface(AppUtils.typeface);
        documentsCount.setTypeface(AppUtils.typeface);
        quizzesCount.setTypeface(AppUtils.typeface);
        assignmentsCount.setTypeface(AppUtils.typeface);
        pollsCount.setTypeface(AppUtils.typeface);

        // Description
        descriptionLabel = view.findViewById(ViewIds.description_label);
        descriptionLabel.setTypeface(AppUtils.typeface);
        descriptionLabel.setText(AppUtils.translate("Description:"));
        descriptionText = view.findViewById(ViewIds.description_text);
        descriptionText.setTypeface(AppUtils.typeface);

        // Details rows
        coursesRow = view.findViewById(ViewIds.courses_row);
        lessonsRow = view.findViewById(ViewIds.lessons_row);
        documentsRow = view.findViewById(ViewIds.documents_row);
        quizzesRow = view.findViewById(ViewIds.quizzes_row);
        assignmentsRow = view.findViewById(ViewIds.assignments_row);
        pollsCountRow = view.findViewById(ViewIds.polls_count_row);

        // Feeds
        feedsTitle = view.findViewById(ViewIds.feeds_title);
        feedsTitle.setTypeface(AppUtils.typeface);
        feedsRow = view.findViewById(ViewIds.feeds_row);
        feedsSeeAll = view.findViewById(ViewIds.feeds_see_all);
        feedsSeeAll.setTypeface(AppUtils.typeface);
        feedsEmptyRow = view.findViewById(ViewIds.feeds_empty_row);
        feedsContentRow = view.findViewById(ViewIds.feeds_content_row);
        feedsEmptyText = view.findViewById(ViewIds.feeds_empty_text);
        feedsEmptyText.setTypeface(AppUtils.typeface);
        feedsCreateButton = view.findViewById(ViewIds.feeds_create_button);
        feedsCreateButton.setTypeface(AppUtils.typeface);
        feedsThumbnail = view.findViewById(ViewIds.feeds_thumbnail);
        feedsAuthor = view.findViewById(ViewIds.feeds_author);
        feedsAuthor.setTypeface(AppUtils.typeface);
        feedsMessage = view.findViewById(ViewIds.feeds_message);
        feedsMessage.setTypeface(AppUtils.typeface);

        // Discussions
        discussionsTitle = view.findViewById(ViewIds.discussions_title);
        discussionsTitle.setTypeface(AppUtils.typeface);
        discussionsRow = view.findViewById(ViewIds.discussions_row);
        // The discussions header row opens the topic list; its visibility is set later in
        // bindDiscussionSection according to whether a latest comment exists.
        discussionsRow.setOnClickListener(topicsClickListener);
        discussionsSeeAll = view.findViewById(ViewIds.discussions_see_all);
        discussionsSeeAll.setTypeface(AppUtils.typeface);
        discussionsEmptyRow = view.findViewById(ViewIds.discussions_empty_row);
        discussionContentRow = view.findViewById(ViewIds.discussion_content_row);
        discussionsEmptyText = view.findViewById(ViewIds.discussions_empty_text);
        discussionsEmptyText.setTypeface(AppUtils.typeface);
        discussionsCreateButton = view.findViewById(ViewIds.discussions_create_button);
        discussionsCreateButton.setTypeface(AppUtils.typeface);
        discussionThumbnail = view.findViewById(ViewIds.discussion_thumbnail);
        discussionCommentedText = view.findViewById(ViewIds.discussion_commented_text);
        discussionCommentedText.setTypeface(AppUtils.typeface);
        discussionTopicText = view.findViewById(ViewIds.discussion_topic_text);
        discussionTopicText.setTypeface(AppUtils.typeface);
        discussionOnTopicLabel = view.findViewById(ViewIds.discussion_on_topic_label);
        discussionOnTopicLabel.setTypeface(AppUtils.typeface);
        discussionTopicTitle = view.findViewById(ViewIds.discussion_topic_title);
        discussionTopicTitle.setTypeface(AppUtils.typeface);

        // Content
        contentLabel = view.findViewById(ViewIds.content_label);
        contentLabel.setTypeface(AppUtils.typeface);
        contentRow = view.findViewById(ViewIds.content_row);
        contentSeeAll = view.findViewById(ViewIds.content_see_all);
        contentSeeAll.setTypeface(AppUtils.typeface);
        contentEmptyRow = view.findViewById(ViewIds.content_empty_row);
        contentItemRow = view.findViewById(ViewIds.content_item_row);
        contentEmptyText = view.findViewById(ViewIds.content_empty_text);
        contentEmptyText.setTypeface(AppUtils.typeface);
        uploadButton = view.findViewById(ViewIds.upload_button);
        uploadButton.setTypeface(AppUtils.typeface);
        contentThumbnail = view.findViewById(ViewIds.content_thumbnail);
        contentTitle = view.findViewById(ViewIds.content_title);
        contentTitle.setTypeface(AppUtils.typeface);
        contentAuthor = view.findViewById(ViewIds.content_author);
        contentAuthor.setTypeface(AppUtils.typeface);

        // Polls
        pollTitle = view.findViewById(ViewIds.poll_title);
        pollTitle.setTypeface(AppUtils.typeface);
        pollsListRow = view.findViewById(ViewIds.polls_list_row);
        pollsSeeAll = view.findViewById(ViewIds.polls_see_all);
        pollsSeeAll.setTypeface(AppUtils.typeface);
        pollsEmptyText = view.findViewById(ViewIds.polls_empty_text);
        pollsEmptyText.setTypeface(AppUtils.typeface);
        pollQuestion = view.findViewById(ViewIds.poll_question);
        pollQuestion.setTypeface(AppUtils.typeface);

        // Loading & empty button
        loadingBar = view.findViewById(ViewIds.loading_bar);
        emptyButton = view.findViewById(ViewIds.empty_button);
        emptyButton.setTypeface(AppUtils.typeface);

        // Expands and collapses the details panel and rotates the arrow to match.
        detailsToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RotateAnimation twistAnimation;
                // The animation is chosen from the panel's visibility before it is flipped below.
                // Visible means collapsing, 180 to 360 degrees; hidden means expanding, 0 to 180
                // degrees. Both pivot on the arrow's centre.
                if (detailsPanel.getVisibility() == View.VISIBLE) {
                    twistAnimation = new RotateAnimation(180, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                } else {
                    twistAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                }
                // setFillAfter keeps the arrow at its final angle after the 200 ms animation.
                // Without it the arrow would snap back to its layout rotation, and an expanded
                // panel would show a collapsed arrow.
                twistAnimation.setDuration(200);
                twistAnimation.setFillAfter(true);
                detailsArrow.startAnimation(twistAnimation);
                // This runs after the animation is started, so the check above still saw the old
                // visibility; moving it earlier would reverse the arrow direction.
                detailsPanel.setVisibility(detailsPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });

        // The views are only filled when isFlagged returns true; otherwise they keep the state
        // they were inflated with.
        if (group.isFlagged()) {
            populateViews();
        }

        return view;
    }

    private void populateViews() {
        // The loading indicator is hidden first, whichever branch follows.
        loadingBar.setVisibility(View.GONE);

        // The empty state is used when there is no group or when all four section permissions are
        // off. In that case none of the summary or section views are bound.
        if (group == null || hasNoSections()) {
            emptyLayout.setBackgroundColor(Application_Schoox.getContext().getResources().getColor(ColorRes.empty_background));
            emptyButton.setText(AppUtils.translate("No items to show"));
            emptyButton.setVisibility(View.VISIBLE);
        } else {
            emptyButton.setVisibility(View.GONE);
            // Every section is made visible here first. The bind methods called below then hide
            // their own section when its permission is missing, so this order must be kept.
            summarySection.setVisibility(View.VISIBLE);
            // The description row holds the tags and the description text, so it is hidden only
            // when both are empty.
            descriptionRow.setVisibility(group.getGroupData().getTags().isEmpty() && TextUtils.isEmpty(group.getGroupData().getDescription()) ? View.GONE : View.VISIBLE);
            feedsSection.setVisibility(View.VISIBLE);
            discussionsSection.setVisibility(View.VISIBLE);
            contentSection.setVisibility(View.VISIBLE);
            Academy academy = new Academy();
            academy.setId(acadId);
            // The polls section depends on the academy, not on the group: an Academy is built from
            // acadId, and the section is hidden when isNoId reports true. bindPollSection may
            // still hide it later.
            pollsSection.setVisibility(academy.isNoId() ? View.GONE : View.VISIBLE);

            // Details panel
            coursesRow.setVisibility(group.getGroupData().getCoursesCount() == 0 ? View.GONE : View.VISIBLE);
            lessonsRow.setVisibility(group.getGroupData().getLessonsCount() == 0 ? View.GONE : View.VISIBLE);
            documentsRow.setVisibility(group.getGroupData().getDocumentsCount() == 0 ? View.GONE : View.VISIBLE);
            quizzesRow.setVisibility(group.getGroupData().getQuizzesCount() == 0 ? View.GONE : View.VISIBLE);
            assignmentsRow.setVisibility(group.getGroupData().getAssignmentsCount() == 0 ? View.GONE : View.VISIBLE);
            pollsCountRow.setVisibility(group.getGroupData().getPollsNum() == 0 ? View.GONE : View.VISIBLE);

            coursesCount.setText(String.valueOf(group.getGroupData().getCoursesCount()));
            lessonsCount.setText(String.valueOf(group.getGroupData().getLessonsCount()));
            documentsCount.setText(String.valueOf(group.getGroupData().getDocumentsCount()));
            quizzesCount.setText(String.valueOf(group.getGroupData().getQuizzesCount()));
            assignmentsCount.setText(String.valueOf(group.getGroupData().getAssignmentsCount()));
            pollsCount.setText(String.valueOf(group.getGroupData().getPollsNum()));

            // Tags and description go through AppUtils.setText rather than TextView.setText.
            AppUtils.setText(tagsText, group.getGroupData().getTags());
            AppUtils.setText(descriptionText, group.getGroupData().getDescription());

            // Feeds
            bindFeedSection();

            // Discussions
            bindDiscussionSection();

            // Content
            bindContentSection();

            // Polls
            bindPollSection();
        }
    }

    /**
     * Returns true only when the wall, discussions, content and polls permissions are all false.
     * If any one is true, populateViews builds the full summary.
     */
    private boolean hasNoSections() {
        return !group.getPermissions().isHasWall()
                && !group.getPermissions().isHasDiscussions()
                && !group.getPermissions().isHasContent()
                && !group.getPermissions().isHasPolls();
    }

    private void bindContentSection() {
        // With the content permission the section is shown and labelled by whether a latest item
        // exists, for example "Latest Content" versus "Library". Without the permission the whole
        // section is hidden.
        if (group.getPermissions().isHasContent()) {
            contentSection.setVisibility(View.VISIBLE);
            if (group.getLatestContent() != null) {
                contentLabel.setText(AppUtils.translate("Latest Content"));
            } else {
                contentLabel.setText(AppUtils.translate("Library"));
            }
            contentSeeAll.setText(AppUtils.translate("see all"));
            // The empty text gets a trailing separator character so it reads as a prefix to the
            // upload button next to it.
            contentEmptyText.setText(AppUtils.translate("No items to show") + " \u2022");
            uploadButton.setText(AppUtils.translate("Upload Now"));
            // The listeners are attached before the visibility branch, so the rows are clickable
            // in both states. contentRow opens the library, uploadButton opens it in upload mode,
            // and contentItemRow plays the latest item.
            contentRow.setOnClickListener(contentClickListener);
            uploadButton.setOnClickListener(uploadClickListener);
            contentItemRow.setOnClickListener(contentViewClickListener);
            // With no latest content, the "see all" row and the item row are hidden and only the
            // empty row with the upload button is shown. With latest content, the empty row is
            // hidden instead.
            if (group.getLatestContent() == null) {
                contentRow.setVisibility(View.GONE);
                contentEmptyRow.setVisibility(View.VISIBLE);
                contentItemRow.setVisibility(View.GONE);
            } else {
                contentRow.setVisibility(View.VISIBLE);
                contentEmptyRow.setVisibility(View.GONE);
                contentItemRow.setVisibility(View.VISIBLE);
                contentTitle.setText(group.getLatestContent().getTitle());
                // The author line joins first and last name with a space and fills the translated
                // "by %s". For example, "Ann" and "Lee" give "by Ann Lee", provided the
                // translation keeps the %s.
                String originText = group.getLatestContent().getUserFirstname() + " " + group.getLatestContent().getUserLastname();
                String text = String.format(AppUtils.translate("by %s"), originText);
                contentAuthor.setText(text);
                // Picasso shows the content placeholder drawable while the thumbnail loads.
                Picasso.get().load(group.getLatestContent().getThumbnailUrl()).placeholder(DrawableRes.content_placeholder).into(contentThumbnail);
            }
        } else {
            contentSection.setVisibility(View.GONE);
        }
    }

    private void bindDiscussionSection() {
        // Unlike bindContentSection, this does not set the section visible; it relies on
        // populateViews having done that. It only hides the section when the permission is
        // missing.
        if (group.getPermissions().isHasDiscussions()) {
            if (group.getLatestComment() != null) {
                discussionsTitle.setText(AppUtils.translate("Latest Discussions"));
            } else {
                discussionsTitle.setText(AppUtils.translate("Discussions"));
            }
            discussionsSeeAll.setText(AppUtils.translate("see all"));
            String emptyText = AppUtils.translate("No discussions to show");
            // The separator is appended only when the user may create discussions, because only
            // then is the "Create Now" button shown next to the empty text.
            if (group.getPermissions().isCanCreateDiscussion()) {
                emptyText += " \u2022";
            }
            discussionsEmptyText.setText(emptyText);
            discussionsCreateButton.setText(AppUtils.translate("Create Now"));
            // The listener is set even when the button is hidden; a GONE view receives no clicks.
            discussionsCreateButton.setVisibility(group.getPermissions().isCanCreateDiscussion() ? View.VISIBLE : View.GONE);
            discussionsCreateButton.setOnClickListener(newTopicClickListener);
            // A latest comment switches between two layouts: the empty row, or the header row plus
            // the comment preview. These three visibilities must stay in step.
            discussionsEmptyRow.setVisibility(group.getLatestComment() == null ? View.VISIBLE : View.GONE);
            discussionsRow.setVisibility(group.getLatestComment() == null ? View.GONE : View.VISIBLE);
            discussionContentRow.setVisibility(group.getLatestComment() == null ? View.GONE : View.VISIBLE);
            if (group.getLatestComment() != null) {
                Picasso.get().load(group.getLatestComment().getPictureUrl()).placeholder(DrawableRes.user_placeholder).into(discussionThumbnail);
                discussionCommentedText.setText(String.format(AppUtils.translate("%s commented:"), group.getLatestComment().getFullName()));
                discussionOnTopicLabel.setText(AppUtils.translate("on topic:"));
                AppUtils.setText(discussionTopicText, group.getLatestComment().getComment());
                // This reads the topic title from getLatestTopic whenever a latest comment exists,
                // so the group must carry a latest topic alongside any latest comment.
                discussionTopicTitle.setText(group.getLatestTopic().getDiscussionTitle());
                // The preview opens the comment thread of the latest comment, using the ids and
                // topic data read in commentsClickListener.
                discussionContentRow.setOnClickListener(commentsClickListener);
            }
        } else {
            discussionsSection.setVisibility(View.GONE);
        }
    }

    private void bindFeedSection() {
        // As in bindDiscussionSection, a missing permission hides the section and a present one
        // relies on populateViews for visibility. The title depends on whether a latest wall post
        // exists.
        if (group.getPermissions().isHasWall()) {
            if (group.getLatestWall() != null) {
                feedsTitle.setText(AppUtils.translate("Latest Feeds"));
            } else {
                feedsTitle.setText(AppUtils.translate("Wall"));
            }
            feedsSeeAll.setText(AppUtils.translate("see all"));
            feedsEmptyText.setText(AppUtils.translate("No feeds to show"));
            // The create button's listener is cleared first, so the button does nothing when
            // posting is not allowed. The text and listener are set only when isCanPostWall is
            // true.
            feedsCreateButton.setOnClickListener(null);
            if (group.getPermissions().isCanPostWall()) {
                // This appends to the already translated empty text. For example, "No feeds to
                // show" becomes "No feeds to show" followed by a space, a separator character and
                // a space, ahead of the "Create Now" button.
                String text = feedsEmptyText.getText() + " \u2022 ";
                feedsEmptyText.setText(text);
                feedsCreateButton.setText(AppUtils.translate("Create Now"));
                feedsCreateButton.setOnClickListener(newPostClickListener);
            }
            // With no latest post, only the empty row is visible; otherwise the header row and the
            // post preview are shown.
            feedsEmptyRow.setVisibility(group.getLatestWall() == null ? View.VISIBLE : View.GONE);
            feedsRow.setVisibility(group.getLatestWall() == null ? View.GONE : View.VISIBLE);
            // The listener is attached even when feedsRow is hidden, and a hidden row receives no
            // clicks.
            feedsRow.setOnClickListener(feedsClickListener);
            feedsContentRow.setVisibility(group.getLatestWall() == null ? View.GONE : View.VISIBLE);
            if (group.getLatestWall() != null) {
                Picasso.get().load(group.getLatestWall().getAvatarUrl()).placeholder(DrawableRes.user_placeholder).into(feedsThumbnail);
                feedsAuthor.setText(group.getLatestWall().getAuthorName() + ":");
                feedsMessage.setText(group.getLatestWall().getText());
                // The post id is stored as the section's tag because emailPostClickListener reads
                // it back from the clicked view. Tapping the whole section therefore opens that
                // post.
                feedsSection.setTag(group.getLatestWall().getPostId());
                feedsSection.setOnClickListener(emailPostClickListener);
            }
        } else {
            feedsSection.setVisibility(View.GONE);
        }
    }

    private void bindPollSection() {
        // Without the polls permission the section is hidden, even if populateViews showed it for
        // a valid academy.
        if (group.getPermissions().isHasPolls()) {
            if (group.getLatestPoll() != null) {
                pollTitle.setText(AppUtils.translate("Latest Poll"));
            } else {
                pollTitle.setText(AppUtils.translate("Polls"));
            }
            pollsSeeAll.setText(AppUtils.translate("see all"));
            // Empty means there is no latest poll and the poll count is zero. For example, no
            // latest poll with pollsNum 3 keeps the list row and shows "No pending polls to show",
            // while no latest poll with pollsNum 0 hides the row and shows "No polls to show".
            boolean isEmpty = group.getLatestPoll() == null && group.getGroupData().getPollsNum() == 0;
            pollsListRow.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
            if (isEmpty) {
                pollsEmptyText.setText(AppUtils.translate("No polls to show"));
            } else {
                pollsEmptyText.setText(AppUtils.translate("No pending polls to show"));
            }
            pollsListRow.setOnClickListener(pollsClickListener);
            // The question and the empty text swap on the latest poll alone, so with a latest poll
            // only the question is visible.
            pollQuestion.setVisibility(group.getLatestPoll() == null ? View.GONE : View.VISIBLE);
            pollsEmptyText.setVisibility(group.getLatestPoll() == null ? View.VISIBLE : View.GONE);
            if (group.getLatestPoll() != null) {
                AppUtils.setText(pollQuestion, group.getLatestPoll().getTitle());
                // The poll object is kept as the section's tag; pollItemClickListener casts it
                // back to Assessment, so getLatestPoll must return an Assessment.
                pollsSection.setTag(group.getLatestPoll());
                pollsSection.setOnClickListener(pollItemClickListener);
            }
        } else {
            pollsSection.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the group wall feed. It passes the group id, the post approval settings and counts,
     * and whether the user may post.
     */
    private View.OnClickListener feedsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent feeds = new Intent(getActivity(), Activity_Feeds.class);
            Bundle bundle = new Bundle();
            bundle.putInt("groupId", group.getGroupData().getGroupId());
            bundle.putBoolean("groupPostsShouldBeApproved", group.getGroupData().postShouldBeApproved());
            bundle.putInt("groupPostsPendingApproval", group.getGroupData().getPostsPendingApproval());
            bundle.putInt("groupScheduledPosts", group.getGroupData().getScheduledPosts());
            bundle.putBoolean("groupCanCreate", group.getPermissions().isCanPostWall());
            feeds.putExtras(bundle);
            startActivity(feeds);
        }
    };

    /**
     * Opens one wall post using the id that bindFeedSection stored as the clicked section's tag.
     */
    private View.OnClickListener emailPostClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent emailView = new Intent(getActivity(), Activity_EmailWallPost.class);
            Bundle bundle = new Bundle();
            // The tag is cast to Integer and unboxed, so it must hold the int post id set in
            // bindFeedSection.
            bundle.putInt("stream", (Integer) v.getTag());
            bundle.putInt("acadId", acadId);
            bundle.putBoolean("isGroup", true);
            emailView.putExtras(bundle);
            startActivity(emailView);
        }
    };

    /**
     * Opens the standalone polls list for this group within the academy given by acadId.
     */
    private View.OnClickListener pollsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent polls = new Intent(getActivity(), Activity_StandalonePolls.class);
            Bundle bundle = new Bundle();
            bundle.putInt("groupId", group.getGroupData().getGroupId());
            bundle.putInt("acadId", acadId);
            polls.putExtras(bundle);
            startActivity(polls);
        }
    };

    /**
     * Opens the poll that bindPollSection stored as the section's tag.
     */
    private View.OnClickListener pollItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Assessment assessment = (Assessment) v.getTag();
            // The poll opens only when the user can take it or view its statistics; otherwise a
            // message says it was already completed. The Assessment fields are copied into a
            // PollSummary, which Activity_Poll receives under the "poll" extra.
            if (assessment.canTakePoll() || assessment.canViewStats()) {
                PollSummary pollSummary = new PollSummary();
                pollSummary.setTitle(assessment.getTitle());
                pollSummary.setId(assessment.getId());
                pollSummary.setDescription(assessment.getDescription());
                pollSummary.setNumOfQuestions(assessment.getQuestionCount());
                pollSummary.setCompleted(assessment.isCompleted());
                pollSummary.setCanViewStats(assessment.canViewStats());
                pollSummary.setCanTakePoll(assessment.canTakePoll());
                Intent poll = new Intent(getActivity(), Activity_Poll.class);
                poll.putExtra("poll", pollSummary);
                poll.putExtra("isStandalone", true);
                startActivity(poll);
            } else {
                AppUtils.showMessage(getActivity(), AppUtils.translate("You have already completed this poll"));
            }
        }
    };

    /**
     * Opens the group's topic list and tells it whether the user may create discussions.
     */
    private View.OnClickListener topicsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent topics = new Intent(getActivity(), Activity_Topics.class);
            Bundle bundle = new Bundle();
            bundle.putInt("groupId", group.getGroupData().getGroupId());
            bundle.putBoolean("groupCanCreateDiscussion", group.getPermissions().isCanCreateDiscussion());
            topics.putExtras(bundle);
            startActivity(topics);
        }
    };

    /**
     * Opens the thread of the latest comment. The discussion id comes from the comment, and the
     * title, start date and read-only flag come from the latest topic, so both must be non-null
     * when this runs.
     */
    private View.OnClickListener commentsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent comments = new Intent(getActivity(), Activity_Comments.class);
            Bundle bundle = new Bundle();
            bundle.putInt("discussionId", group.getLatestComment().getDiscussionId());
            bundle.putString("topicTitle", group.getLatestTopic().getDiscussionTitle());
            bundle.putString("topicInfo", group.getLatestTopic().getDateStart());
            bundle.putBoolean("readOnly", group.getLatestTopic().isReadOnly());
            bundle.putInt("groupId", group.getGroupData().getGroupId());
            comments.putExtras(bundle);
            startActivity(comments);
        }
    };

    private View.OnClickListener newTopicClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This fragment is passed as the dialog's listener, so a created topic comes back
            // through onTopicCreated. The dialog is shown with the tag "New Topic".
            CreateTopicDialog.newInstance(getActivity(), GroupDetailsFragment.this, 0, group.getGroupData().getGroupId()).show(getFragmentManager(), "New Topic");
        }
    };

    /**
     * Opens the new-post screen for this group's wall. isMyWall is true only when acadId is 0, and
     * the approval flag tells the screen whether the post will need approval.
     */
    private View.OnClickListener newPostClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent newWallPost = new Intent(getActivity(), Activity_NewWallPost.class);
            newWallPost.putExtra("isMyWall", acadId == 0);
            newWallPost.putExtra("groupId", group.getGroupData().getGroupId());
            newWallPost.putExtra("groupPostsShouldBeApproved", group.getGroupData().postShouldBeApproved());
            startActivity(newWallPost);
        }
    };

    /**
     * Opens the group content library for this group id.
     */
    private View.OnClickListener contentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent library = new Intent(getActivity(), Activity_GroupContent.class);
            library.putExtra("groupId", group.getGroupData().getGroupId());
            startActivity(library);
        }
    };

    /**
     * Opens the same library screen as contentClickListener, with openUpload set to true.
     */
    private View.OnClickListener uploadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent upload = new Intent(getActivity(), Activity_GroupContent.class);
            upload.putExtra("groupId", group.getGroupData().getGroupId());
            upload.putExtra("openUpload", true);
            startActivity(upload);
        }
    };

    /**
     * Plays the latest content item in the web view when it exists and isPlayable is true;
     * otherwise it shows a "Cannot view this item" message.
     */
    private View.OnClickListener contentViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (group.getLatestContent() != null && group.getLatestContent().isPlayable()) {
                String urlPrepare = group.getLatestContent().getUrl();
                Bundle bundle = new Bundle();
                // Because && binds tighter than ||, fullBrightness is true when the content type
                // contains "photo", or when the caption contains both "procedure" and "image".
                // Both checks ignore case, and null values count as false. For example, a caption
                // of "Procedure Image 2" gives true, while "procedure" alone gives false.
                bundle.putBoolean("fullBrightness", group.getLatestContent().getContentType() != null && group.getLatestContent().getContentType().toLowerCase().contains("photo") ||
                        group.getLatestContent().getCaption() != null && group.getLatestContent().getCaption().toLowerCase().contains("procedure") && group.getLatestContent().getCaption().toLowerCase().contains("image"));
                bundle.putBoolean("wall", true);
                bundle.putString("nolecture", AppUtils.translate("Library"));
                bundle.putString("sendGA", "content");
                // TED embeds are opened over plain http
                bundle.putString("url", urlPrepare.replace("https://embed.ted.com/talks/", "http://embed.ted.com/talks/"));
                Intent webview = new Intent(getActivity(), WebsiteViewLollipop.class);
                webview.putExtras(bundle);
                startActivity(webview);
            } else {
                AppUtils.showMessage(getActivity(), AppUtils.translate("Cannot view this item"));
            }
        }
    };

    /**
     * Called by CreateTopicDialog after a topic is created. It opens the group's topic list with
     * only the group id, without the create-permission extra that topicsClickListener adds.
     */
    @Override
    public void onTopicCreated(Topic topic) {
        Intent topics = new Intent(getActivity(), Activity_Topics.class);
        Bundle bundle = new Bundle();
        bundle.putInt("groupId", group.getGroupData().getGroupId());
        topics.putExtras(bundle);
        getActivity().startActivity(topics);
    }

    /**
     * Required by CreateTopicListener; when a topic is pending, nothing changes on this screen.
     */
    @Override
    public void onTopicPending() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host is taken from the context being attached. If that context does not implement
        // GroupHost, the problem is reported through AppUtils and host stays null.
        if (context instanceof GroupHost) {
            host = (GroupHost) context;
        } else {
            AppUtils.reportInvalidHost(getActivity());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host reference after detaching avoids holding on to the old host context.
        host = null;
    }
}
