/*
 * ListView adapter that draws a wall post's comments, or one placeholder row saying there are none
 * when the list is empty. getCount records whether the list is empty in showEmpty, and
 * getItemViewType reads that flag, so counts must be asked before view types for the types to
 * match the current data. A comment row shows author, text, date, a like button and an avatar
 * loaded with Picasso. A like tap flips the liked flag and adjusts the count locally at once, then
 * LikeTask sends the request off the UI thread and, on reply, overwrites the count and likes
 * header from the JSON and refreshes the list again.
 */
package core.schoox.wall;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.RoundedImageView;

import java.util.ArrayList;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import app.wall.WallComment;
import app.wall.WallPost;

import org.json.JSONException;
import org.json.JSONObject;

class WallCommentAdapter extends ArrayAdapter {

    /*
     *  ATTRIBUTES
     */
    private Activity activity;
    /**
     * Comment list from the post, read on every getCount and getView.
     */
    private ArrayList comments;
    /**
     * Reference to this adapter, reached through getSelf so inner listeners and LikeTask can
     * trigger a refresh.
     */
    private WallCommentAdapter self;
    /**
     * Written by getCount and read by getItemViewType; true only while the comment list is empty.
     */
    private boolean showEmpty = false;
    /**
     * Taken from the post once at construction; decides whether the placeholder row's layout is
     * visible or gone.
     */
    private boolean headerVisible;
    private LayoutInflater inflater;

    /*
     *  CONSTRUCTORS
     */
    WallCommentAdapter(Activity activity, int resourceId, WallPost post) {
        super(activity, resourceId, post.getComments());
        this.activity = activity;
        this.headerVisible = post.isHeaderVisible();
        this.comments = post.getComments();
        this.self = this;
        this.inflater = this.activity.getLayoutInflater();
    }

    /*
     *  METHODS
     */
    @Override
    public int getCount() {
        // An empty list still reports one row so the placeholder can appear: 0 comments gives a
        // count of 1 with showEmpty true, while 3 comments gives 3 with showEmpty false.
        if (this.comments.size() == 0) {
            this.showEmpty = true;
            return 1;
        } else {
            this.showEmpty = false;
            return this.comments.size();
        }
    }

    @Override
    public int getViewTypeCount() {
        // Type 0 is the placeholder and type 1 a comment row; declaring two types lets ListView
        // recycle a view only into a row of the same type, so the holder casts below match.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 && this.showEmpty) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Views and holders are built only when ListView offers nothing to recycle; a recycled
        // view already carries the holder for its type.
        if (convertView == null) {

            int type = getItemViewType(position);

            if (type == 0) {

                HeaderHolder headerHolder = new HeaderHolder();
                convertView = this.inflater.inflate(LayoutIds2.emptyListRow, null);

                headerHolder.setLayout((LinearLayout) convertView.findViewById(ViewIds.emptyLayout));
                headerHolder.setTextView((TextView) convertView.findViewById(ViewIds.emptyText));
                // With headerVisible false the placeholder layout is gone, so the empty row takes
                // no visible space.
                headerHolder.getLayout().setVisibility(headerVisible ? View.VISIBLE : View.GONE);
                convertView.setTag(headerHolder);

            } else {

                convertView = this.inflater.inflate(LayoutIds2.commentRow, null);
                // Adds 8dp of horizontal padding, converted to pixels for this screen.
                convertView.setPadding(AppUtils.dpToPx(activity, 8), 0, AppUtils.dpToPx(activity, 8), 0);
                CommentHolder commentHolder = new CommentHolder();

                commentHolder.setAuthorView((TextView) convertView.findViewById(ViewIds.authorText));
                // The holder's time view is bound to the commentText id and receives the comment
                // body, while bodyView is bound to dateText and receives the date.
                commentHolder.setTimeView((TextView) convertView.findViewById(ViewIds.commentText));
                commentHolder.bodyView = convertView.findViewById(ViewIds.dateText);
                commentHolder.likeButton = convertView.findViewById(ViewIds.likeButton);
                commentHolder.avatarView = convertView.findViewById(ViewIds.avatarImage);

                convertView.setTag(commentHolder);

            }
        }

        // Type 0 occurs only when showEmpty is set, so the else branch runs only for a non-empty
        // list and can index comments by position directly.
        if (getItemViewType(position) == 0) {

            // Empty Header
            HeaderHolder headerHolder = (HeaderHolder) convertView.getTag();
            headerHolder.getTextView().setText(AppUtils.translate("No comments to show"));

        } else {

            // Comment setup
            WallComment comment = (WallComment) comments.get(position);
            CommentHolder commentHolder = (CommentHolder) convertView.getTag();
            commentHolder.getAuthorView().setTypeface(AppUtils.typeface);
            commentHolder.getAuthorView().setText(comment.getName());
            commentHolder.getTimeView().setTypeface(AppUtils.typeface);
            AppUtils.applyText(commentHolder.getTimeView(), comment.getCommentText(), true);
            commentHolder.bodyView.setTypeface(AppUtils.typeface);
            commentHolder.bodyView.setText(comment.getDateAdd());
            commentHolder.likeButton.setTypeface(AppUtils.typeface);
            // The label joins the likes header and count, e.g. header "X" with 5 likes gives "X!
            // (5)".
            commentHolder.likeButton.setText(comment.getLikesHeader() + "! (" + comment.getLikes() + ")");

            // Set like button actions
            LikeTag likeTag = new LikeTag();
            // A fresh tag per bind makes the click act on the comment currently shown, not one
            // from an earlier bind of a recycled row.
            likeTag.comment = comment;
            commentHolder.likeButton.setTag(likeTag);
            commentHolder.likeButton.setSelected(comment.isLiked());
            commentHolder.likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LikeTag likeTag = (LikeTag) v.getTag();
                    SharedPreferences pref = getActivity(WallCommentAdapter.this).getSharedPreferences("schooxAuth", Context.MODE_PRIVATE);
                    // The status sent is the state before the tap: 1 if the comment is already
                    // liked, else 0.
                    int likeStatus = likeTag.comment.isLiked() ? 1 : 0;
                    // The user id comes from the "schooxAuth" preferences and is an empty string
                    // when none is stored.
                    String url = AppUtils.baseUrl + "stream/wall.php?commentId=" + likeTag.comment.getId() + "&likeStatus=" + likeStatus + "&type=likeComment&user=" + pref.getString("userid", "") + "&wall=all";
                    // The count moves before any reply, e.g. a liked comment at 5 shows 4 and an
                    // unliked one at 5 shows 6; the server's figure replaces it later.
                    if (likeStatus != 0) {
                        likeTag.comment.setLikes(likeTag.comment.getLikes() - 1);
                        new LikeTask((Button) v, likeTag.comment).execute(url);
                    } else {
                        likeTag.comment.setLikes(likeTag.comment.getLikes() + 1);
                        new LikeTask((Button) v, likeTag.comment).execute(url);
                    }
                    // Flipped after the URL is built, so the request still carries the pre-tap
                    // status.
                    likeTag.comment.setLiked(!likeTag.comment.isLiked());
                    v.setTag(likeTag);
                    // The refresh rebinds rows, redrawing this button with the adjusted count and
                    // new selected state.
                    getSelf(WallCommentAdapter.this).notifyDataSetChanged();
                }
            });

            // Load profile photos
            if (comment.getPhoto() != null && !comment.getPhoto().isEmpty()) {
                // Picasso loads the photo into the avatar when a non-empty address is present.
                Picasso.get().load(comment.getPhoto()).into(commentHolder.avatarView);
            } else {
                // Cancelling first stops an earlier load for this recycled image view from later
                // replacing the default avatar.
                Picasso.get().cancelRequest(commentHolder.avatarView);
                commentHolder.avatarView.setImageResource(DrawableRes.defaultAvatar);
            }

        }

        return convertView;
    }

    /*
     *  STATIC GETTERS / SETTERS
     */
    static WallCommentAdapter getSelf(WallCommentAdapter wallCommentAdapter) {
        return wallCommentAdapter.self;
    }

    /**
     * Static access used by the like click handler to reach the adapter's activity for shared
     * preferences.
     */
    static Activity getActivity(WallCommentAdapter wallCommentAdapter) {
        return wallCommentAdapter.activity;
    }

    /*
     *  CUSTOM CLASSES
     */
    private class HeaderHolder {

        /*
         *  ATTRIBUTES
         */
        private LinearLayout layout;
        /**
         * Placeholder holder fields: the layout whose visibility follows headerVisible and the
         * text view that shows the empty message.
         */
        private TextView textView;

        /*
         *  CONSTRUCTORS
         */
        HeaderHolder() {
        }

        /*
         *  GETTERS / SETTERS
         */
        LinearLayout getLayout() {
            return this.layout;
        }

        void setLayout(LinearLayout layout) {
            this.layout = layout;
        }

        TextView getTextView() {
            return this.textView;
        }

        void setTextView(TextView textView) {
            this.textView = textView;
        }

    }

    /**
     * Views of one comment row; author and time views go through setters while body, avatar and
     * like button are assigned directly in getView.
     */
    private class CommentHolder {

        /*
         *  ATTRIBUTES
         */
        private TextView authorView;
        private TextView timeView;
        protected TextView bodyView;
        protected RoundedImageView avatarView;
        protected Button likeButton;

        CommentHolder() {
        }

        /*
         *  GETTERS / SETTERS
         */
        TextView getAuthorView() {
            return this.authorView;
        }

        void setAuthorView(TextView authorView) {
            this.authorView = authorView;
        }

        TextView getTimeView() {
            return this.timeView;
        }

        void setTimeView(TextView timeView) {
            this.timeView = timeView;
        }

    }

    /**
     * View tag for a like button, holding the comment the button was last bound to.
     */
    private class LikeTag {

        /*
         *  ATTRIBUTES
         */
        WallComment comment;

        /*
         *  CONSTRUCTORS
         */
        LikeTag() {
        }

    }

    /**
     * Sends the like request on a background thread, then applies the JSON reply on the UI thread
     * to the button and comment it was created with.
     */
    @SuppressLint("StaticFieldLeak")
    private class LikeTask extends AsyncTask<String, Void, String> {

        /*
         *  ATTRIBUTES
         */
        Button button;
        String requestUrl;
        WallComment comment;

        /*
         *  CONSTRUCTORS
         */
        LikeTask(Button button, WallComment comment) {
            this.button = button;
            this.comment = comment;
        }

        /*
         *  METHODS
         */
        @SuppressLint("DefaultLocale")
        protected String request(String... values) {
            // Returns the raw response, or null when doGetRequest yields null, in which case
            // applyResponse changes nothing.
            String text = null;
            this.requestUrl = values[0];
            text = ApiService.INSTANCE.doGetRequest(this.requestUrl, true);
            return (text != null ? text : null);
        }

        @SuppressLint("DefaultLocale")
        protected void applyResponse(String values) {
            String likeText = "";

            // A null response leaves the local count and liked flag from the tap in place.
            if (values != null) {
                try {
                    JSONObject json = new JSONObject(values);
                    // A likeStatus of 1 picks the translated "Unlike %s" pattern, any other value
                    // "Like %s", each filled with " • " and the count, e.g. likes "7" fills in " •
                    // 7".
                    if (json.getInt("likeStatus") == 1) {
                        Object arr[] = {" • " + json.getString("likes")};
                        likeText = String.format(AppUtils.translate("Unlike %s"), arr);
                    } else {
                        Object arr[] = {" • " + json.getString("likes")};
                        likeText = String.format(AppUtils.translate("Like %s"), arr);
                    }
                    // When the list next redraws this row, getView replaces this text with its own
                    // header-and-count label, so the count and header set below decide what
                    // remains.
                    this.button.setText(likeText);
                    // The likes value is read as text and parsed, so it must be numeric;
                    // NumberFormatException is not handled by the JSONException catch below.
                    this.comment.setLikes(Integer.parseInt(json.getString("likes")));
                    this.comment.setLikesHeader(json.getString("likesHeader"));
                    getSelf(WallCommentAdapter.this).notifyDataSetChanged();
                } catch (JSONException e) {
                    // A missing key or bad JSON is logged and the task cancelled; fields set
                    // before the failing read stay changed, e.g. without likesHeader the button
                    // text and count are already updated.
                    AppUtils.logException(e);
                    this.cancel(true);
                }
            }
        }

        /*
         *  INHERITED METHODS
         */
        @Override
        // Automatically executed on execute()
        protected String doInBackground(String... values) {
            // Runs off the UI thread, so it only performs the network call and does not touch
            // views.
            return request(values);
        }

        @Override
        // Receives the return value of doInBackground()
        protected void onPostExecute(String response) {
            // Runs on the UI thread, which is why the response handling can set button text and
            // refresh the list.
            applyResponse(response);
        }

    }

}
