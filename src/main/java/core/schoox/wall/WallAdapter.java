/*
 * Binds a list of wall posts to list rows and turns taps on those rows into new screens and server
 * requests. getView reuses a cached row holder and fills in the author, text and counters. It then
 * builds a fresh child view for every attached item, picking the layout and click listener from
 * the item's runtime type and its string fields. The shared listeners read their target from the
 * tapped view's tag, so each bind must set the exact tag type that listener casts to. Pin, like
 * and moderation actions build GET URLs from query fragments fixed in the constructor and send
 * them on AsyncTasks, whose results reload the host's posts or refresh the adapter.
 */
package core.schoox.wall;

import app.profile.Badge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources2.Course;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import com.squareup.picasso.Picasso;

import core.schoox.course_card.Activity_CourseCard;
import core.schoox.emails.Activity_EmailGroupCard;
import core.schoox.emails.Activity_EmailPoll;
import core.schoox.events.eventBundle.Activity_EventBundle;
import core.schoox.events.eventCard.Activity_EventCard;
import core.schoox.image_viewer.Activity_ImageViewer;
import core.schoox.leaderboard.Activity_LeaderboardDashboard;
import core.schoox.players.Player;
import core.schoox.players.WebsiteViewLollipop;
import core.schoox.profile.Activity_SystemBadges;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.DateTimeUtils;
import core.schoox.utils.RoundedImageView;
import core.schoox.utils.ScaledImageView;
import core.schoox.utils.ThumbnailLoader;

import images.ImageData;

import app.wall.AttachedFile;
import app.wall.Grouping;
import app.wall.WallArticle;
import app.wall.WallCounter;
import app.wall.WallFeedItem;
import app.wall.WallItemBase;
import app.wall.WallKeyValue;
import app.wall.WallLink;
import app.wall.WallMember;
import app.wall.WallPost;
import app.wall.WallPostDetail;
import app.wall.WallSection;
import app.wall.WallSummary;

import app.decoration.SpacingItemDecoration;

import org.json.JSONException;
import org.json.JSONObject;

import text.TextFormatter;

import java.io.Serializable;
import java.util.ArrayList;

public class WallAdapter extends BaseAdapter implements FileAttachmentAdapter.FileClickListener{

    /**
     * Holds the wall entries. getView casts each element to WallPost, and the comment and stats
     * listeners index into this list with positions stored in view tags, so those positions must
     * stay valid until the rows are bound again.
     */
    private ArrayList items;
	/**
	 * Application instance cast from the activity. It supplies the current academy, the user id
	 * and the context for analytics and for the badges intent.
	 */
	public  Application_Schoox app;

	private View.OnClickListener positionClickListener = new View.OnClickListener() {// Sends the position for the selected items to the Wall to handle it
		@Override
		public void onClick(View v) {
			if(callback != null) // if the listener exist, execute the listener
				callback.onPositionSelected((Integer) v.getTag());
		}
	};

	/**
	 * Opens the image viewer for one attachment of an article. The tapped view's tag holds the
	 * whole attachment list and its id holds the index of the tapped image; addImages sets both.
	 */
	private View.OnClickListener imageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AppUtils.trackEvent(app, "social", "wall", "images");
			@SuppressWarnings("unchecked")
			ArrayList<AttachedFile> attachedFileList = (ArrayList<AttachedFile>) v.getTag();
			// The index comes from setId in addImages, not from a layout id. For the +N overlay it
			// is the index of the first hidden image, e.g. 3 when the fourth image is summarised.
			int position = v.getId();
			ArrayList<ImageData> imageList = new ArrayList<ImageData>();

			// The viewer entries use each attachment's full URL, while the row shows thumbnails.
			for (AttachedFile f:attachedFileList) imageList.add(new ImageData(f.getUrl()));

			// Only the tapped image's URL is checked. If AppUtils.parseUrl returns null, a
			// connection error is shown and the viewer does not open.
			if(AppUtils.parseUrl(imageList.get(position).source) != null){
				Intent intent = new Intent(activity, Activity_ImageViewer.class);
				Bundle extras = new Bundle();
				// A single attachment is passed alone under the image key. With more than one, the
				// viewer gets the whole list, the start index and single_image set to false.
				if(imageList.size() == 1){
					extras.putSerializable("image", imageList.get(0));
				} else{
					extras.putSerializable("images", imageList);
					extras.putInt("position", position);
					extras.putBoolean("single_image", false);
				}
				intent.putExtras(extras);
				activity.startActivity(intent);

			}else{
				AppUtils.showConnectionError(activity);
			}
		}
	};
	
	/**
	 * Opens the poll screen for an attached WallFeedItem, which getView sets as the card's tag.
	 */
	private View.OnClickListener pollClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AppUtils.trackEvent(Application_Schoox.getInstance(), "social", "wall", "poll");
			WallFeedItem feedItem = (WallFeedItem) v.getTag();
			Intent intent = new Intent(activity, Activity_EmailPoll.class);
			Bundle extras = new Bundle();
			extras.putInt("pollId", feedItem.getId());
			// The value from getThumbnailUrl is parsed with Integer.parseInt and sent as acadId,
			// so a non-numeric or null value throws NumberFormatException on tap.
			extras.putInt("acadId", Integer.parseInt(feedItem.getThumbnailUrl()));
			extras.putBoolean("showProgress",false);
			intent.putExtras(extras);
			// Launched through the host fragment's pollLauncher, so the launcher the host
			// registered receives the poll screen's result.
			host.pollLauncher.launch(intent);
		}
	};
	
	private View.OnClickListener badgeClickListener = new View.OnClickListener() {// Open the badges activity for the selected user
		@Override
		public void onClick(View v) {
			// The tag is a Long that getView sets only when the member's getCreatedAt is non-zero,
			// in the same branch that attaches this listener.
			long userId = (Long) v.getTag();
			Bundle extras = new Bundle();
			extras.putLong("userId", userId);
			extras.putBoolean("games", true);
			Intent intent = new Intent(app, Activity_SystemBadges.class);
			intent.putExtras(extras);
			activity.startActivity(intent);
		}
	};
	
	private View.OnClickListener leaderboardClickListener = new View.OnClickListener() {// Opens the leaderboard card
		@Override
		public void onClick(View v) {
			// The tag is the member's getTimestamp boxed as Long; getView attaches it only when
			// the timestamp is non-zero.
			long id = (Long) v.getTag();
			Bundle extras = new Bundle();
			extras.putLong("leaderboardId", id);

			// The dashboard always opens in the learner role for the current academy and user,
			// whatever wall type this adapter was built for.
			Activity_LeaderboardDashboard.DashboardState state = new Activity_LeaderboardDashboard.DashboardState();
			state.academyId = app.getCurrentAcademy().getId();
			state.userId = app.getUserId();
			state.role = "learner";
			Intent intent = new Intent(activity, Activity_LeaderboardDashboard.class);
			intent.putExtra("state", state);
			intent.putExtras(extras);
			activity.startActivity(intent);
		}
	};
	
	/**
	 * Opens the group card for an attached WallSummary. The group id comes from getId, and the
	 * value sent as acadId comes from getCount.
	 */
	private View.OnClickListener groupClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AppUtils.trackEvent(Application_Schoox.getInstance(), "social", "wall", "group");
			WallSummary group = (WallSummary) v.getTag();
			Intent intent = new Intent(activity, Activity_EmailGroupCard.class);
			intent.putExtra("group_id", group.getId());
			intent.putExtra("acadId", group.getCount());
			activity.startActivity(intent);
		}
	};
	
	/**
	 * Chooses between two event screens. When the WallSection's isEnabled is true it opens the
	 * bundle screen at sequential index 0; otherwise it opens the single event card.
	 */
	private View.OnClickListener eventClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AppUtils.trackEvent(Application_Schoox.getInstance(), "social", "wall", "event");
			WallSection item = (WallSection) v.getTag();
			Bundle extras = new Bundle();
			Intent intent;
			if(item.isEnabled()){
				extras.putLong("master_id", item.getId());
				extras.putInt("sequential_index", 0);
				// Both branches turn the section name into a type code: exactly ilt_event gives 0,
				// and any other name gives 1.
				extras.putInt("type", item.getName().equals("ilt_event")?0:1);
				intent = new Intent(activity, Activity_EventBundle.class);

			}else{
				extras.putLong("eventId", item.getId());
				extras.putInt("eventType", item.getName().equals("ilt_event")?0:1);
				intent = new Intent(activity, Activity_EventCard.class);
			}
			intent.putExtras(extras);
			activity.startActivity(intent);
		}
	};
	
	/**
	 * Toggles a post's pinned state optimistically. The badge is disabled, the selection and the
	 * post flag flip at once, and the server request follows.
	 */
	private View.OnClickListener pinClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Disabling blocks repeat taps until the row is bound again. getView then re-enables
			// the badge and gives it a new PostTag, which matters because this handler replaces
			// the tag with the bare WallPost.
			v.setEnabled(false);
			RelativeLayout button = (RelativeLayout)v;
			PostTag tag = (PostTag) v.getTag();
			WallPost post = tag.post;
			boolean isPinned = post.isPinned();
			
			// Example: post 42 on a learner's own wall with stored user id 9 gives
			// stream/wall.php?streamId=42&theId=9&wall=myWall&user=9, and the pin or unpin type is
			// appended below.
			String url = AppUtils.baseUrl+"stream/wall.php?"
					+ "streamId="+post.getId()
					+ theIdQuery
					+ wallQuery
					+ "&user=" + prefs.getString("userid", "");
			
			// The flag is read before it flips, so an unpinned post sends pinPost and a pinned one
			// sends unPinPost.
			if(!isPinned){//Pin the post
				AppUtils.trackEvent(activity, "social", "wall", "pin");
				button.setSelected(!isPinned);
				post.setPinned(!isPinned);
				button.setTag(post);
				url += "&type=pinPost";
			}else{//UnPin the post
				AppUtils.trackEvent(activity, "social", "wall", "unpin");
				button.setSelected(!isPinned);
				post.setPinned(!isPinned);
				button.setTag(post);
				button.setTag(post);
				url += "&type=unPinPost";
			}

			// PinPostTask reloads the host's posts when the reply's status is a JSON boolean.
			new PinPostTask().execute(url);
		}
	};
	
	/**
	 * Flips the like state on the device and sends the matching action to the server. LikePostTask
	 * later writes the server's like count into the row's counter.
	 */
	private View.OnClickListener likeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			RelativeLayout button = (RelativeLayout)v;
			PostTag tag = (PostTag) v.getTag();
			WallPost post = tag.post;
			int likeStatus;
			// likeStatus is the state before the tap. 1 means the post was liked and this tap
			// unlikes it; 0 means it was not liked and this tap likes it.
			if (post.isLiked()) {
				likeStatus = 1;
			}else{
				likeStatus = 0;
			}
			String url = AppUtils.baseUrl+"stream/wall.php?"
					+ "likeStatus="+likeStatus
					+ "&postId="+post.getId()
					+ wallQuery
					+ theIdQuery
					+ "&type=likePost"
					+ "&user=" + prefs.getString("userid", "");

			if(likeStatus == 0){
				AppUtils.trackEvent(activity, "social", "wall", "like");
				// The label set here is overwritten when the row is bound again, because getView
				// picks Like or Unlike from the post flag.
				button.setSelected(true);
				button.setTag(post);
				new LikePostTask(tag.likeLabel, tag.post).execute(url);
				TextView textView = button.findViewById(ViewIds.like_label);
				textView.setText(AppUtils.translate("Unlike!"));
			}else {
				AppUtils.trackEvent(activity, "social", "wall", "unlike");
				button.setSelected(false);
				button.setTag(post);
				new LikePostTask(tag.likeLabel, tag.post).execute(url);
				TextView textView = button.findViewById(ViewIds.like_label);
				textView.setText(AppUtils.translate("Like!"));
			}
			// Flipping the flag and calling notifyDataSetChanged makes the list call getView
			// again. That bind puts a PostTag back on the button in place of the bare post set
			// above.
			post.setLiked(!post.isLiked());
			notifyDataSetChanged();
		}
	};
	
	private View.OnClickListener commentClickListener = new View.OnClickListener() {// Opens the comments screen for the selected item and notifies the callback
		@Override
		public void onClick(View v) {
			AppUtils.trackEvent(activity, "social", "wall", "comment");
			Intent intent = new Intent(activity, Activity_Comments.class);
			Bundle extras = new Bundle();
			// The tag is the row position set in getView. The element at that position is sent
			// whole as a Serializable, so list elements must implement Serializable or the cast
			// throws.
			extras.putSerializable("stream", (Serializable) items.get((Integer)v.getTag()));
			extras.putInt("groupId", groupId);
			if (callback != null)
				callback.onCommentOpened(((WallPost)items.get((Integer)v.getTag())).getId());
			intent.putExtras(extras);
			// Launched through the host's newPostLauncher, so the host receives the comments
			// screen's result.
			host.newPostLauncher.launch(intent);
		}
	};
	
	/**
	 * Passes the tapped post's id, this adapter's group id and the post's scheduled date to the
	 * callback; the date may be null for unscheduled posts.
	 */
	private View.OnClickListener statsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			WallPost post = (WallPost) items.get((Integer)v.getTag());
			callback.openStreamDetail(post.getId(), groupId, post.getScheduledDate());
		}
	};
	
	/**
	 * Opens a link either in an outside app through ACTION_VIEW or in the in-app web view.
	 */
	private View.OnClickListener linkClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String url = (String) v.getTag();
			AppUtils.log(url);
			// A URL goes to ACTION_VIEW only if it contains one of the two host names and
			// AppUtils.getServerType returns 6. Every other URL stays in the app.
			if(((url.contains("www.learning.example"))||(url.contains("app.learning.example")))&&(AppUtils.getServerType(Application_Schoox.getInstance())==6)
					) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				activity.startActivity(intent);
			}else {
				Bundle extras = new Bundle();
				extras.putBoolean("wall", true);
				extras.putString("nolecture", AppUtils.translate("Feeds"));
				// An https TED embed prefix is changed to http before loading; other URLs pass
				// through unchanged.
				extras.putString("url", url.replace("https://embed.ted.com/talks/", "http://embed.ted.com/talks/"));
				Intent intent = new Intent(activity, WebsiteViewLollipop.class);
				intent.putExtras(extras);
				activity.startActivity(intent);
			}
		}
	};
	
	/**
	 * Takes the same in-app web view path as linkClickListener but has no outside-app branch. The
	 * tag is the attachment's footer string set in getView.
	 */
	private View.OnClickListener webViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String url = (String) v.getTag();
			AppUtils.log(url);
			Bundle extras = new Bundle();
			extras.putBoolean("wall", true);
			extras.putString("nolecture", AppUtils.translate("Feeds"));
			extras.putString("url", url.replace("https://embed.ted.com/talks/", "http://embed.ted.com/talks/"));
			Intent intent = new Intent(activity, WebsiteViewLollipop.class);
			intent.putExtras(extras);
			activity.startActivity(intent);
		}
	};

	/**
	 * Plays the tag's URL in the in-app Player. getView attaches this only to schooxVideo details
	 * whose isEnabled is true.
	 */
	private View.OnClickListener playerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String url = (String) v.getTag();
			Bundle extras = new Bundle();
			extras.putString("url", url);
			Intent intent = new Intent(activity, Player.class);
			intent.putExtras(extras);
			activity.startActivity(intent);
		}
	};

	/**
	 * Each arrow button carries the scroll view as its tag. 17 and 66 are the values of
	 * View.FOCUS_LEFT and View.FOCUS_RIGHT, so arrowScroll moves one step in that direction.
	 */
	private View.OnClickListener scrollLeftListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			HorizontalScrollView scrollView = (HorizontalScrollView) v.getTag();
			scrollView.arrowScroll(17);
		}
	};

	private View.OnClickListener scrollRightListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			HorizontalScrollView scrollView = (HorizontalScrollView) v.getTag();
			scrollView.arrowScroll(66);
		}
	};

	/**
	 * The Course tag is built in getView from a WallCounter. Only its parent key is sent, as
	 * courseId, together with mode 1 and a loading title.
	 */
	private View.OnClickListener courseClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Course course = (Course) v.getTag();
			Intent intent = new Intent(activity, Activity_CourseCard.class);
			Bundle extras = new Bundle();
			extras.putInt("courseId", course.getParentKey());
			extras.putInt("mode", 1);
			extras.putString("courseTitle", AppUtils.translate("Course is loading"));
			intent.putExtras(extras);
			activity.startActivity(intent);
		}
	};

	/**
	 * Builds the approve or decline request for a pending post and sends it only after the user
	 * confirms in a dialog that cannot be cancelled.
	 */
	private View.OnClickListener moderationClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ModerationTag tag = (ModerationTag) v.getTag();
			WallPost post = tag.post;
			boolean approve = tag.approve;

			// Stored in a field instead of a local because the dialog's OK handler reads it later.
			// A new moderation tap overwrites it.
			pendingUrl = AppUtils.baseUrl+"stream/wall.php?"
					+ "postId="+post.getId()
					+ theIdQuery
					+ "&type="+(approve?"approveStream":"declineStream")
					+ "&user=" + app.getUserId()
					+ wallQuery;

			AlertDialog.Builder adb = new AlertDialog.Builder(activity)
					.setMessage(AppUtils.translate("This action cannot be undone. Continue?"))
					.setPositiveButton(AppUtils.translate("OK"), new DialogInterface.OnClickListener() {// Sends the approve or decline request
						public void onClick(DialogInterface dialog, int which) {
							new DeletePostTask().execute(pendingUrl);
						}
					})
					.setNegativeButton(AppUtils.translate("Cancel"),new DialogInterface.OnClickListener() {// Just close the dialog
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					})
					.setCancelable(false);
			AlertDialog dlg = adb.create();
			dlg.show();
		}
	};
	/**
	 * Hosting activity; it is the context for the intents, dialogs and inflater in this adapter.
	 */
	private Activity activity;
	/**
	 * The schooxAuth preferences. The pin and like URLs read userid from here, falling back to an
	 * empty string.
	 */
	private SharedPreferences prefs;
	/**
	 * Fragment that owns the result launchers and the showLoading and loadLatestPosts methods that
	 * the tasks call.
	 */
	private WallFragment host;
	private WallAdapter self;
	private LayoutInflater inflater;

	private ThumbnailLoader feedHelper;
	/**
	 * Receives menu, detail, comment, position and file events. Of these, only the position and
	 * comment listeners check it for null.
	 */
	private WallCallbacks callback;
	/**
	 * URL of the moderation request that is waiting for the dialog's OK.
	 */
	private String pendingUrl;

	/**
	 * Query fragments chosen once in the constructor from the group id and academy id. They are
	 * appended to every pin, like and moderation URL.
	 */
	private String wallQuery;
	private String theIdQuery;

	/**
	 * A value of zero or less means the wall is not a group wall. It is also passed to the
	 * comments screen and to the menu and detail callbacks.
	 */
	private int groupId;

	/**
	 * Events this adapter passes back to its owner instead of handling them itself.
	 */
	interface WallCallbacks{
		void showPostMenu(WallPost post, int groupId);
		void openStreamDetail(int streamId, int groupId, String date);
		void onCommentOpened(int streamId);
		void onPositionSelected(int position);
		void onImageSelected(AttachedFile item);
	}

	/**
	 * Fixes the wall type for this adapter's lifetime. The query fragments are computed only here,
	 * so they reflect the academy that was current at construction.
	 */
	WallAdapter(Activity activity, ArrayList items, WallFragment host, WallCallbacks callback, int groupId) {
		this.activity = activity;
		this.items = items;
		self = this;
		this.prefs = activity.getSharedPreferences("schooxAuth",0);
		app = ((Application_Schoox)activity.getApplication());
		this.host = host;
		feedHelper = new ThumbnailLoader(activity, false);
		this.inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.callback = callback;
		int academyId = app.getCurrentAcademy().getId();
		this.groupId = groupId;

		// Examples: group 12 in academy 0 gives &wall=group&groupAcadId=0 and &theId=12. Group 0
		// in academy 7 gives &wall=academy and &theId=7. Group 0 in academy 0 gives &wall=myWall
		// and the stored user id, which defaults to 0.
		if(groupId > 0){
			if(academyId == 0){ // group wall learner
				wallQuery = "&wall=group&groupAcadId="+0;
				theIdQuery = "&theId="+groupId;
			}else{ // group wall admin or multi
				wallQuery = "&wall=group&groupAcadId="+academyId;
				theIdQuery = "&theId="+groupId;
			}
		}else{//Not in group
			//Check if user is learner or admin
			if(academyId == 0){ //Learner
				wallQuery = "&wall=myWall";
				theIdQuery = "&theId="+AppUtils.getAuthPreferences(activity).getString("userid", "0");
			}else{//Admin
				wallQuery = "&wall=academy";
				theIdQuery = "&theId="+academyId;
			}
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * Returns the index itself, not the element; getView and the listeners read posts from items
	 * directly.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Row 0 gets its own view type, so a recycled view from row 0 is reused only for row 0, even
	 * though getView inflates the same layout for both types.
	 */
	@Override
	public int getItemViewType(int position){
		if(position == 0){
    		return ITEM_VIEW_TYPE_HEADER;
    	}else{
    		return ITEM_VIEW_TYPE_CONTENT;
    	}
	}

	@Override
	public int getViewTypeCount() {
		return ITEM_VIEW_TYPE_COUNT;
	}
	
	/**
	 * Tag for the approve and reject buttons: approve true sends approveStream, and false sends
	 * declineStream.
	 */
	private class ModerationTag {
		WallPost post;
		boolean approve;
		
		ModerationTag(WallPost post, boolean approve) {
			this.post = post;
			this.approve = approve;
		}
	}
	
	/**
	 * Tag for the like button and the pin badge. likeLabel is the likes counter that LikePostTask
	 * updates; it stays null on the pin tag.
	 */
	private class PostTag {
		WallPost post;
		TextView likeLabel;
	}

	/**
	 * View references cached on each recycled row, so getView looks up every child only once, when
	 * the row is inflated.
	 */
	private class ItemHolder {
		RelativeLayout rootLayout;
		RoundedImageView avatar;
		TextView titleView;
		TextView bodyView;
		TextView timeView;
		TextView likesView;
		TextView commentsView;
		RelativeLayout likeBar;
		RelativeLayout likeButton;
		RelativeLayout pinnedBadge;

		TextView commentLabel;
		TextView likeLabel;
		TextView rejectLabel;
		TextView approveLabel;
		ImageView menuButton;
		RelativeLayout moderationBar;
		LinearLayout approvalBar;
		RelativeLayout approveButton;
		RelativeLayout rejectButton;
		ImageView pinIcon;
		ImageView shareIcon;
		TextView previewTitle;
	}

	// Adds the article's images to the layout, two per row
	private void addImages(WallArticle article, View view, WallPost post) {
		final LinearLayout imageLL = (LinearLayout) (view).findViewById(ViewIds.images_layout);
		imageLL.removeAllViews();
		imageLL.invalidate();
		imageLL.requestLayout();
		if(article.getAttachments() != null && !article.getAttachments().isEmpty()){
			imageLL.setVisibility(View.VISIBLE);
			// Steps two attachments per row. Every image view in a row carries the full attachment
			// list as its tag, so imageClickListener can open the viewer on the whole set.
			for(int j = 0; j < article.getAttachments().size(); j+=2){

				View item = inflater.inflate(LayoutIds2.image_row, null);
				ImageView left = item.findViewById(ViewIds.left_image);
				FrameLayout leftContainer = item.findViewById(ViewIds.left_container);
				ImageView right = item.findViewById(ViewIds.right_image);
				TextView more = item.findViewById(ViewIds.more_images);

				left.setTag(article.getAttachments());
				right.setTag(article.getAttachments());
				more.setTag(article.getAttachments());
				left.setImageResource(DrawableRes.image_placeholder);
				Picasso.get().load(((AttachedFile) article.getAttachments().get(j)).getThumbnailUrl()).into(left);
				// The attachment index is stored as the view id, which imageClickListener reads as
				// the viewer's start position.
				left.setId(j);
				left.setOnClickListener(imageClickListener);

				if(j+1 == article.getAttachments().size()){// if this is the last and there isnt one after, then remove the right side and set the layout to take all the available space
					right.setVisibility(View.GONE);
					leftContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.toPx(140),2));
				}else{
					if(j+1 == post.getMaxImages()){// if this is exactly the second shown before summarizing the rest of the list, then show shadow and counter on top
						right.setVisibility(View.INVISIBLE);
						more.setVisibility(View.VISIBLE);
						// Example: 5 attachments with getMaxImages 3 reach this branch at j = 2,
						// hide the right image and show +2 images. Because j is always even, only
						// an odd getMaxImages can match, and the return skips all later rows.
						more.setText("+"+(article.getAttachments().size() - post.getMaxImages())+"\n"+"images");
						more.setId(j+1);
						more.setOnClickListener(imageClickListener);
						imageLL.addView(item);
						return;
					}else{
						more.setVisibility(View.GONE);
						right.setVisibility(View.VISIBLE);
						right.setImageResource(DrawableRes.image_placeholder);
						Picasso.get().load(((AttachedFile) article.getAttachments().get(j+1)).getThumbnailUrl()).into(right);
						right.setId(j+1);
						right.setOnClickListener(imageClickListener);
					}
				}
				imageLL.addView(item);
			}
		}else{
			imageLL.setVisibility(View.GONE);
		}
	}

	// Adds the article's file attachments to the layout
	private void addFileAttachments(WallArticle article, View view) {
		// Shows the article's getTags list as file rows in a vertical RecyclerView with 10dp
		// spacing. This adapter is their click listener, so taps end in onFileClick.
		RecyclerView recyclerView = view.findViewById(ViewIds.files_recycler);
		if(article.getTags() != null && !article.getTags().isEmpty()){
			recyclerView.setVisibility(View.VISIBLE);

			recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false));
			SpacingItemDecoration itemDecoration = new SpacingItemDecoration(1, AppUtils.dpToPx(view.getContext(), 10), true);
			recyclerView.addItemDecoration(itemDecoration);
			FileAttachmentAdapter adapter = new FileAttachmentAdapter(this);
			recyclerView.setAdapter(adapter);
			adapter.setFiles(article.getTags());

		}else{
			recyclerView.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds one wall row in three steps: the header, text and counters on the cached holder; a
	 * new child view for the grouping strip and for each attached item; then the like, pin and
	 * moderation controls.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ItemHolder content;
		// A null convertView means a new row: inflate it, look up each child once, set the fixed
		// labels and keep the holder as the row's tag. Otherwise the holder is reused.
		if(rowView == null){
			content = new ItemHolder();
			rowView = inflater.inflate(LayoutIds2.wall_post_item, null);
			content.rootLayout = rowView.findViewById(ViewIds.root_layout);
			content.avatar = rowView.findViewById(ViewIds.avatar);
			content.titleView = rowView.findViewById(ViewIds.title_view);
			content.bodyView = rowView.findViewById(ViewIds.body_view);
			content.timeView = rowView.findViewById(ViewIds.time_view);
			content.likesView = rowView.findViewById(ViewIds.likes_view);
			content.commentsView = rowView.findViewById(ViewIds.comments_view);
			content.likeBar = rowView.findViewById(ViewIds.like_bar);
			content.likeButton = rowView.findViewById(ViewIds.like_button);
			content.pinnedBadge = rowView.findViewById(ViewIds.pinned_badge);
			content.pinnedBadge.setVisibility(View.GONE);
			content.commentLabel = rowView.findViewById(ViewIds.comment_label);
			content.commentLabel.setTypeface(AppUtils.typeface);
			content.commentLabel.setText(AppUtils.translate("Comment"));
			content.likeLabel = rowView.findViewById(ViewIds.like_label);
			content.likeLabel.setTypeface(AppUtils.typeface);
			content.likeLabel.setText(AppUtils.translate("Like"));
			content.menuButton = rowView.findViewById(ViewIds.menu_button);
			content.approvalBar = rowView.findViewById(ViewIds.approval_bar);
			content.approveButton = rowView.findViewById(ViewIds.approve_button);
			content.rejectButton = rowView.findViewById(ViewIds.reject_button);
			content.rejectLabel = rowView.findViewById(ViewIds.reject_label);
			content.rejectLabel.setText(AppUtils.translate("Reject and Delete"));
			content.approveLabel = rowView.findViewById(ViewIds.approve_label);
			content.approveLabel.setText(AppUtils.translate("Approve"));
			content.moderationBar = rowView.findViewById(ViewIds.moderation_bar);
			content.pinIcon = rowView.findViewById(ViewIds.pin_icon);
			content.shareIcon = rowView.findViewById(ViewIds.share_icon);
			content.previewTitle = rowView.findViewById(ViewIds.preview_title);
			rowView.setTag(content);
		} else {
			content = (ItemHolder) rowView.getTag();
		}

		// Every list element must be a WallPost; any other type throws ClassCastException here.
		final WallPost post = (WallPost) items.get(position);

		// && binds tighter than ||. The menu is hidden for any unapproved post, and for an
		// approved post only when the user neither owns nor can edit it and it has no scheduled
		// date. Example: an owned but unapproved post shows no menu.
		if(!post.isOwner() && post.getScheduledDate() == null && !post.isEditable() || !post.isApproved()){
			content.menuButton.setVisibility(View.GONE);
		}else{
			content.menuButton.setVisibility(View.VISIBLE);
			content.menuButton.setOnClickListener(new View.OnClickListener() {// Shows the menu for the post
				@Override
				public void onClick(View v) {
					callback.showPostMenu(post, groupId);
				}
			});
		}

		// The badge is shown only for posts that can be pinned; its selected state, set further
		// down, marks whether the post is pinned.
		content.pinnedBadge.setVisibility(!post.canPin() ? View.GONE : View.VISIBLE);
		
		content.avatar.setImageResource(DrawableRes.avatar_placeholder);
		Picasso.get().load(post.getAvatarUrl()).into(content.avatar);
		content.titleView.setText(post.getAuthorName());
		content.titleView.setTypeface(AppUtils.typeface);

		// A target name that is null or the literal text null is left out. Otherwise Html.fromHtml
		// strips its markup and it is appended in bold.
		if(post.getTargetName() == null || post.getTargetName().equalsIgnoreCase("null")){
			AppUtils.setHtml(content.bodyView, post.getText());
		}else{
			AppUtils.setHtml(content.bodyView, post.getText()+ " <b>"+ Html.fromHtml(post.getTargetName()).toString() + "</b>");

		}
		content.bodyView.setTypeface(AppUtils.typeface);
		content.timeView.setText(post.getTimeAgo());
		content.timeView.setTypeface(AppUtils.typeface);
		
		// Only a count of exactly 1 uses the singular string; 0 and larger counts use the %d
		// plural format.
		if(post.getLikes() != 1){
			content.likesView.setText(String.format(AppUtils.translate("%d Likes"),post.getLikes()));
		}else{
			content.likesView.setText(AppUtils.translate("1 Like"));
		}

		content.likesView.setTypeface(AppUtils.typeface);
		content.likesView.setTag(position);
		
		if(post.getCommentCount() != 1){
			content.commentsView.setText(String.format(AppUtils.translate("%d Comments"),(int)post.getCommentCount()));
		}else{
			content.commentsView.setText(AppUtils.translate("1 Comment"));
		}
		content.commentsView.setTypeface(AppUtils.typeface);
		content.commentsView.setTag(position);

		{
			// The container is emptied on each bind because the holder is recycled and would
			// otherwise keep the previous post's attachments.
			LinearLayout attachedItemsLayout = rowView.findViewById(ViewIds.attached_items_layout);
			attachedItemsLayout.removeAllViews();

			{// Grouping cards
				// Groupings appear as a horizontal strip inserted at index 0, so it sits above the
				// attachment views added after it.
				if(post.getGroupings() != null && post.getGroupings().size() > 0){// we have a side scroll view
					View scrollLayout = inflater.inflate(LayoutIds2.grouping_scroll, null);
					HorizontalScrollView scrollView = scrollLayout.findViewById(ViewIds.grouping_scroll_view);
					LinearLayout dynamicLL = scrollLayout.findViewById(ViewIds.grouping_container);
					ImageButton leftArrow = scrollLayout.findViewById(ViewIds.scroll_left_button);
					leftArrow.setTag(scrollView);
					ImageButton rightArrow = scrollLayout.findViewById(ViewIds.scroll_right_button);
					rightArrow.setTag(scrollView);
					leftArrow.setOnClickListener(scrollLeftListener);
					rightArrow.setOnClickListener(scrollRightListener);

					// With two or fewer cards the arrows are INVISIBLE rather than GONE, so they
					// keep their space in the layout.
					if(post.getGroupings().size() <= 2) {
						leftArrow.setVisibility(View.INVISIBLE);
						rightArrow.setVisibility(View.INVISIBLE);
					} else {
						leftArrow.setVisibility(View.VISIBLE);
						rightArrow.setVisibility(View.VISIBLE);

					}

					for(int i = 0; i < post.getGroupings().size(); i++){
						Grouping group = (Grouping)post.getGroupings().get(i);

						final View item = inflater.inflate(LayoutIds2.grouping_item, null);
						ImageView banner = item.findViewById(ViewIds.grouping_banner);
						Picasso.get().load(group.getAcademyPhoto()).into(banner);

						TextView title = item.findViewById(ViewIds.grouping_title);
						title.setTypeface(AppUtils.typeface);
						// If setting the name throws, the card falls back to the fixed label
						// Academy.
						try{
							title.setText(group.getName());
						}
						catch (Exception e) {
							title.setText("Academy");
						}
						dynamicLL.addView(item, i);
					}
					attachedItemsLayout.addView(scrollLayout, 0);
				}
			}

			// Adds one child view per attached item. The first matching instanceof branch picks
			// the layout and listener, so the order of these checks decides where an object that
			// matches several types goes.
			for(int i = 0; i < post.getAttachedItems().size(); i++){
				View view = null;
				// Link rows get no click listener. The banner loads from getSubtitle, and the
				// title joins getImageUrl and getLink with a colon.
				if(post.getAttachedItems().get(i) instanceof WallLink){
					view = inflater.inflate(LayoutIds2.attached_link, null);
					ImageView banner = view.findViewById(ViewIds.link_banner);
					Picasso.get().load(((WallLink)post.getAttachedItems().get(i)).getSubtitle()).into(banner);
					TextView title = view.findViewById(ViewIds.link_title);
					title.setTypeface(AppUtils.typeface);
					try{
						title.setText(((WallLink)post.getAttachedItems().get(i)).getImageUrl() +": "+((WallLink)post.getAttachedItems().get(i)).getLink());
					}
					catch (Exception e) {
						title.setText("");
					}
					TextView subTitle = view.findViewById(ViewIds.link_subtitle);
					subTitle.setTypeface(AppUtils.typeface);
					try{
						AppUtils.setHtml(subTitle, ((WallLink)post.getAttachedItems().get(i)).getTitle());
					}
					catch (Exception e) {
						subTitle.setText("");
					}
				}else if(post.getAttachedItems().get(i) instanceof WallPostDetail){
					WallPostDetail detail = ((WallPostDetail)post.getAttachedItems().get(i));
					// For a WallPostDetail, the getThumbnail text picks the layout: empty or blank
					// gives an article card, file a document card, schooxVideo a video card,
					// youtube, vimeo, ted or slideshare an embedded video, and anything else an
					// article card. Every variant uses getFooter as its URL tag.
					if(detail.getThumbnail() == null || detail.getThumbnail().trim().equals("")){
						view = inflater.inflate(LayoutIds2.attached_article, null);
						view.setTag(detail.getFooter());
						view.setOnClickListener(webViewClickListener);
						TextView availableOnTheWeb = view.findViewById(ViewIds.available_on_web);
						availableOnTheWeb.setVisibility(View.GONE);
						
						TextView textItemTitle= view.findViewById(ViewIds.article_title);
						textItemTitle.setTypeface(AppUtils.typeface);
						try{
							AppUtils.setHtml(textItemTitle, ((WallPostDetail)post.getAttachedItems().get(i)).getBody());
						}
						catch (Exception e) {
							textItemTitle.setText("");
						}
						
						TextView textItemSubTitle= view.findViewById(ViewIds.article_subtitle);
						textItemSubTitle.setTypeface(AppUtils.typeface);
						try{
							AppUtils.setHtml(textItemSubTitle, ((WallPostDetail)post.getAttachedItems().get(i)).getSubtitle());
						}
						catch (Exception e) {
							textItemSubTitle.setText("");
						}
						
						ImageView banner = view.findViewById(ViewIds.thumbnail);
						Picasso.get().load(detail.getTitle()).into(banner);
					}else{
						if(detail.getThumbnail().equalsIgnoreCase("file")){
							view = inflater.inflate(LayoutIds2.attached_file, null);
							view.setTag(detail.getFooter());
							view.setOnClickListener(webViewClickListener);

							ImageView embedDecoration= view.findViewById(ViewIds.embed_decoration);
							
							ImageView thumbnail = view.findViewById(ViewIds.thumbnail);

							// The document badge and default thumbnail come from the prefix of
							// getLink: ppt, pdf or doc. Any other prefix hides the badge.
							if(detail.getLink().startsWith("ppt")){
								embedDecoration.setBackgroundResource(DrawableRes.ppt_badge);
								thumbnail.setImageResource(DrawableRes.ppt_thumbnail);
							}else if(detail.getLink().startsWith("pdf")){
								embedDecoration.setBackgroundResource(DrawableRes.pdf_badge);
								thumbnail.setImageResource(DrawableRes.pdf_thumbnail);
							}else if(detail.getLink().startsWith("doc")){
								embedDecoration.setBackgroundResource(DrawableRes.doc_badge);
								thumbnail.setImageResource(DrawableRes.doc_thumbnail);
							}else{
								embedDecoration.setVisibility(View.GONE);
							}

							// This load replaces the type thumbnail set just above once the image
							// at getTitle arrives.
							Picasso.get().load(detail.getTitle()).into(thumbnail);

							TextView textTitle = view.findViewById(ViewIds.file_title);
							textTitle.setTypeface(AppUtils.typeface);
							try{
								AppUtils.setHtml(textTitle, ((WallPostDetail)post.getAttachedItems().get(i)).getBody());
							}
							catch (Exception e) {
								textTitle.setText("");
							}

							TextView textSubTitle= view.findViewById(ViewIds.file_subtitle);
							textSubTitle.setTypeface(AppUtils.typeface);
							try{
								AppUtils.setHtml(textSubTitle, ((WallPostDetail)post.getAttachedItems().get(i)).getSubtitle());
							}
							catch (Exception e) {
								textSubTitle.setText("");
							}
						}else if(detail.getThumbnail().equalsIgnoreCase("schooxVideo")) {
							view = inflater.inflate(LayoutIds2.attached_video, null);
							view.setTag(detail.getFooter());
							// Enabled videos play in the app's Player; disabled ones fall back to
							// the web view at the same footer URL.
							if (detail.isEnabled())
								view.setOnClickListener(playerClickListener);
							else
								view.setOnClickListener(webViewClickListener);
							TextView availableOnTheWeb = view.findViewById(ViewIds.available_on_web);
							availableOnTheWeb.setVisibility(View.GONE);

							ImageView thumbnail = view.findViewById(ViewIds.thumbnail);
							Picasso.get().load(detail.getTitle()).into(thumbnail);

							ImageView embedDecoration = view.findViewById(ViewIds.embed_decoration);
							embedDecoration.setVisibility(View.GONE);

							TextView textTitle = view.findViewById(ViewIds.video_title);
							textTitle.setTypeface(AppUtils.typeface);
							try {
								AppUtils.setHtml(textTitle, ((WallPostDetail) post.getAttachedItems().get(i)).getBody());
							} catch (Exception e) {
								textTitle.setText("");
							}

							TextView textSubTitle = view.findViewById(ViewIds.video_subtitle);
							textSubTitle.setTypeface(AppUtils.typeface);
							try {
								AppUtils.setHtml(textSubTitle, ((WallPostDetail) post.getAttachedItems().get(i)).getSubtitle());
							} catch (Exception e) {
								textSubTitle.setText("");
							}

						}else if(detail.getThumbnail().equalsIgnoreCase("youtube")||(detail.getThumbnail().equalsIgnoreCase("vimeo"))||(detail.getThumbnail().equalsIgnoreCase("ted"))||(detail.getThumbnail().equalsIgnoreCase("slideshare"))){
							view = inflater.inflate(LayoutIds2.attached_video, null);
							view.setTag(detail.getFooter());
							view.setOnClickListener(webViewClickListener);
							TextView availableOnTheWeb = view.findViewById(ViewIds.available_on_web);
							availableOnTheWeb.setVisibility(View.GONE);

							ImageView embedDecoration = view.findViewById(ViewIds.embed_decoration);
							// YouTube and Vimeo get a bundled badge with no padding. ted and
							// slideshare load their badge image from getLink, with 2dp padding on
							// each side.
							if(detail.getThumbnail().equalsIgnoreCase("youtube")){
								embedDecoration.setPadding(0, 0, 0, 0);
								embedDecoration.setBackgroundResource(DrawableRes.youtube_badge);
							}else if(detail.getThumbnail().equalsIgnoreCase("vimeo")){
								embedDecoration.setPadding(0, 0, 0, 0);
								embedDecoration.setBackgroundResource(DrawableRes.vimeo_badge);
							}else{
								embedDecoration.setPadding(
										AppUtils.dpToPx(activity, 2),
										AppUtils.dpToPx(activity, 2),
										AppUtils.dpToPx(activity, 2),
										AppUtils.dpToPx(activity, 2));
								Picasso.get().load(detail.getLink()).into(embedDecoration);
							}

							TextView textTitle = view.findViewById(ViewIds.video_title);
							textTitle.setTypeface(AppUtils.typeface);
							try{
								AppUtils.setHtml(textTitle, ((WallPostDetail)post.getAttachedItems().get(i)).getBody());
							}
							catch (Exception e) {
								textTitle.setText("");
							}

							TextView textSubTitle= view.findViewById(ViewIds.video_subtitle);
							textSubTitle.setTypeface(AppUtils.typeface);
							try{
								AppUtils.setHtml(textSubTitle, ((WallPostDetail)post.getAttachedItems().get(i)).getSubtitle());
							}
							catch (Exception e) {
								textSubTitle.setText("");
							}

							ScaledImageView thumbnail = view.findViewById(ViewIds.thumbnail);
							Picasso.get().load(detail.getTitle()).into(thumbnail);
						}else{
							view = inflater.inflate(LayoutIds2.attached_article, null);
							view.setTag(detail.getFooter());
							view.setOnClickListener(webViewClickListener);
							TextView availableOnTheWeb = view.findViewById(ViewIds.available_on_web);
							availableOnTheWeb.setVisibility(View.GONE);
							
							TextView textItemTitle= view.findViewById(ViewIds.article_title);
							textItemTitle.setTypeface(AppUtils.typeface);
							try{
								AppUtils.setHtml(textItemTitle, ((WallPostDetail)post.getAttachedItems().get(i)).getBody());
							}
							catch (Exception e) {
								textItemTitle.setText("");
							}
							
							TextView textItemSubTitle= view.findViewById(ViewIds.article_subtitle);
							textItemSubTitle.setTypeface(AppUtils.typeface);
							try{
								AppUtils.setHtml(textItemSubTitle, ((WallPostDetail)post.getAttachedItems().get(i)).getSubtitle());
							}
							catch (Exception e) {
								textItemSubTitle.setText("");
							}
							
							ScaledImageView banner = view.findViewById(ViewIds.thumbnail);
							Picasso.get().load(detail.getTitle()).into(banner);
						}
					}
				}else if(post.getAttachedItems().get(i) instanceof WallCounter){// Course card
					// Builds a course card. A Course is made from the counter's id as parent key,
					// getText as image URL and getCount as category average, and it becomes the
					// tag that courseClickListener reads.
					view= inflater.inflate(LayoutIds2.attached_course, null);
					final Course course = new Course();
					course.setParentKeyValue(((WallItemBase) post.getAttachedItems().get(i)).getId());
					course.setImageUrl(((WallCounter)post.getAttachedItems().get(i)).getText());
					course.setCategoryAverage(((WallCounter)post.getAttachedItems().get(i)).getCount());

					view.setTag(course);
					view.setOnClickListener(courseClickListener);

					TextView title = view.findViewById(ViewIds.course_title);
					title.setTypeface(AppUtils.typeface);
					try{
						AppUtils.setHtml(title, ((WallCounter)post.getAttachedItems().get(i)).getLabel());
					}
					catch (Exception e) {
						title.setText("");
					}
					
					TextView subTitle = view.findViewById(ViewIds.course_subtitle);
					subTitle.setTypeface(AppUtils.typeface);
					try{
						AppUtils.setHtml(subTitle, ((WallCounter)post.getAttachedItems().get(i)).getUrl());
					}
					catch (Exception e) {
						subTitle.setText("");
					}
					
					ImageView banner = view.findViewById(ViewIds.course_banner);
					banner.setImageResource(DrawableRes.course_placeholder);
					Picasso.get().load(((WallCounter)post.getAttachedItems().get(i)).getText()).into(banner);
				}else if(post.getAttachedItems().get(i) instanceof WallKeyValue){
					// Key-value rows show getKey as the title, hide the subtitle and load the
					// image from getValue over an avatar placeholder. No click listener is set.
					view = inflater.inflate(LayoutIds2.attached_key_value, null);
					TextView title = view.findViewById(ViewIds.key_value_title);
					title.setTypeface(AppUtils.typeface);
					try{
						AppUtils.setHtml(title, ((WallKeyValue)post.getAttachedItems().get(i)).getKey());
					}
					catch (Exception e) {
						title.setText("");
					}
					
					TextView subTitle = view.findViewById(ViewIds.key_value_subtitle);
					subTitle.setVisibility(View.GONE);
					
					ImageView image = view.findViewById(ViewIds.key_value_image);
					image.setImageResource(DrawableRes.avatar_placeholder);
					Picasso.get().load(((WallKeyValue)post.getAttachedItems().get(i)).getValue()).into(image);
				}else if(post.getAttachedItems().get(i) instanceof WallSummary || post.getAttachedItems().get(i) instanceof WallSection || post.getAttachedItems().get(i) instanceof WallFeedItem){// Attach poll, event and group cards
					view = inflater.inflate(LayoutIds2.attached_card, null);
					TextView textLabel = view.findViewById(ViewIds.card_label);
					textLabel.setTypeface(AppUtils.typeface);
					TextView textDescription = view.findViewById(ViewIds.card_description);
					textDescription.setTypeface(AppUtils.typeface);
					ImageView image = view.findViewById(ViewIds.card_image);
					// The item itself is the tag; the nested checks below attach the listener that
					// casts it back to the matching type.
					view.setTag(post.getAttachedItems().get(i));
					if(post.getAttachedItems().get(i) instanceof WallSection){// Event
						image.setImageResource(DrawableRes.event_placeholder);
						WallSection section = ((WallSection)post.getAttachedItems().get(i));	
						// Null label and description fields become empty strings before
						// AppUtils.setHtml, in all three card kinds.
						AppUtils.setHtml(textLabel, section.getGroup()==null?"":section.getGroup());
						AppUtils.setHtml(textDescription, section.getDescription()!=null?section.getDescription():"");
						Picasso.get().load(section.getUrl()).placeholder(DrawableRes.event_placeholder).into(image);
						view.setOnClickListener(eventClickListener);
					}else if(post.getAttachedItems().get(i) instanceof WallSummary){//Group
						image.setImageResource(DrawableRes.group_placeholder);
						WallSummary group = (WallSummary) post.getAttachedItems().get(i);
						AppUtils.setHtml(textLabel, (group.getName() == null)?"":group.getName());
						AppUtils.setHtml(textDescription, (group.getTitle() != null)?group.getTitle():"");
						Picasso.get().load(group.getDescription()).into(image);
						view.setOnClickListener(groupClickListener);

					}else if(post.getAttachedItems().get(i) instanceof WallFeedItem){//Poll
						image.setImageResource(DrawableRes.poll_placeholder);
						WallFeedItem feed = (WallFeedItem) post.getAttachedItems().get(i);
						AppUtils.setHtml(textLabel, (feed.getTitle() == null)?"":feed.getTitle());
						AppUtils.setHtml(textDescription, (feed.getDescription() != null)?feed.getDescription():"");
						Picasso.get().load(feed.getDate()).into(image);
						view.setOnClickListener(pollClickListener);
					}
				}else if(post.getAttachedItems().get(i) instanceof WallArticle){//Vimeo, Youtube, article, file
					WallArticle article = ((WallArticle)post.getAttachedItems().get(i));

					// For a WallArticle, getSummary picks the layout. youtube or vimeo gives a
					// video card labelled with getType; otherwise getFooter decides between a note
					// and a link preview. Taps on video and preview cards go through
					// linkClickListener with getFooter as the URL.
					if(article.getSummary().equalsIgnoreCase("youtube")||(article.getSummary().equalsIgnoreCase("vimeo"))) {
						view = inflater.inflate(LayoutIds2.attached_video, null);
						view.setTag(article.getFooter());
						view.setOnClickListener(linkClickListener);
						TextView availableOnTheWeb = view.findViewById(ViewIds.available_on_web);
						availableOnTheWeb.setVisibility(View.VISIBLE);
						availableOnTheWeb.setTypeface(AppUtils.typeface);

						if(article.getType() != null&&!article.getType().trim().equalsIgnoreCase(""))
							AppUtils.setHtml(availableOnTheWeb,article.getType());
						else
							availableOnTheWeb.setText("");

						ImageView embedDecoration = view.findViewById(ViewIds.embed_decoration);
						if(article.getSummary().equalsIgnoreCase("youtube"))
							embedDecoration.setBackgroundResource(DrawableRes.youtube_badge);
						else
							embedDecoration.setBackgroundResource(DrawableRes.vimeo_badge);

						ImageView thumbnail = view.findViewById(ViewIds.thumbnail);
						Picasso.get().load(article.getLink()).into(thumbnail);

						TextView textTitle = view.findViewById(ViewIds.video_title);
						textTitle.setTypeface(AppUtils.typeface);
						try{
							AppUtils.setHtml(textTitle, ((WallArticle)post.getAttachedItems().get(i)).getSummary2());
						}
						catch (Exception e) {
							textTitle.setText("");
						}

						TextView textSubTitle= view.findViewById(ViewIds.video_subtitle);
						textSubTitle.setTypeface(AppUtils.typeface);
						try{
							AppUtils.setHtml(textSubTitle, ((WallArticle)post.getAttachedItems().get(i)).getImageUrl());
						}
						catch (Exception e) {
							textSubTitle.setText("");
						}

					}else {
						AppUtils.log("URL: "+"".equals(article.getFooter()));
						AppUtils.log(String.valueOf(article.getFooter()));
						if (article.getFooter() == null || article.getFooter().trim().equalsIgnoreCase("null") || article.getFooter().trim().equalsIgnoreCase("")) {// no link: show only the type label with the images and files

							view = inflater.inflate(LayoutIds2.attached_note, null);
							TextView textTitle = view.findViewById(ViewIds.available_on_web);
							textTitle.setVisibility(View.VISIBLE);
							textTitle.setTypeface(AppUtils.typeface);
							if (article.getType() != null && !article.getType().trim().equalsIgnoreCase(""))
								AppUtils.setHtml(textTitle, article.getType());
							else
								textTitle.setText("");

							// The note card itself has no click listener; its images and file rows
							// open through their own listeners.
							addImages(article, view, post);
							addFileAttachments(article, view);
						} else {// link preview
							view = inflater.inflate(LayoutIds2.attached_article, null);
							view.setTag(article.getFooter());
							view.setOnClickListener(linkClickListener);
							TextView textTitle = view.findViewById(ViewIds.available_on_web);
							// Here an empty type label is removed from the layout, while the note
							// and video cards keep it visible with empty text.
							if (article.getType() != null && !article.getType().trim().equals("")) {
								textTitle.setVisibility(View.VISIBLE);
								textTitle.setTypeface(AppUtils.typeface);
								AppUtils.setHtml(textTitle, article.getType());
							} else {
								textTitle.setVisibility(View.GONE);
							}

							textTitle = view.findViewById(ViewIds.article_title);
							textTitle.setTypeface(AppUtils.typeface);
							try {
								AppUtils.setHtml(textTitle, TextFormatter.format(((WallArticle) post.getAttachedItems().get(i)).getSummary2()));
							} catch (Exception e) {
								textTitle.setText("");
							}


							TextView textSubTitle = view.findViewById(ViewIds.article_subtitle);
							textSubTitle.setTypeface(AppUtils.typeface);
							try {
								AppUtils.setHtml(textSubTitle, ((WallArticle) post.getAttachedItems().get(i)).getImageUrl());
							} catch (Exception e) {
								textSubTitle.setText("");
							}

							ImageView thumbnail = view.findViewById(ViewIds.thumbnail);
							// The preview thumbnail is shown only for an unpinned article with a
							// non-empty getLink; otherwise it is removed from the layout.
							if (!article.isPinned() && article.getLink().length() > 0) {
								thumbnail.setVisibility(View.VISIBLE);
								Picasso.get().load(article.getLink()).into(thumbnail);
							} else {
								thumbnail.setVisibility(View.GONE);
							}

							addImages(article, view, post);
							addFileAttachments(article, view);
						}
					}

				}else if(post.getAttachedItems().get(i) instanceof WallMember){
					// Member rows show getCode as the label. If getEmail equals leaderboardPost,
					// the row gets a bundled badge icon and opens the leaderboard; any other value
					// loads the badge image from getName and opens the user's badges.
					WallMember member = (WallMember)post.getAttachedItems().get(i);
					view = inflater.inflate(LayoutIds2.attached_member, null);
					TextView label = view.findViewById(ViewIds.member_label);
					try{
						label.setText(member.getCode());
					}
					catch (Exception e) {
						label.setText("");
					}
					ImageView image = view.findViewById(ViewIds.member_image);
					if(member.getEmail().equalsIgnoreCase("leaderboardPost")){
						image.setImageResource(Badge.resolveIcon(member.getPhoto(), false));
						if(member.getTimestamp() != 0){
							view.setTag(Long.valueOf(member.getTimestamp()));
							view.setOnClickListener(leaderboardClickListener);
						}
					}else{
						Picasso.get().load(member.getName()).placeholder(DrawableRes.badge_placeholder).into(image);
						if(member.getCreatedAt() != 0){
							view.setTag(Long.valueOf(member.getCreatedAt()));
							view.setOnClickListener(badgeClickListener);
						}
					}
				}else{// unsupported item
					view = null;
				}
				// For an unsupported item, view stays null. Adding null throws, and the empty
				// catch swallows the exception, so such items add nothing to the row.
				try {
					attachedItemsLayout.addView(view);
				}catch (Exception e){

				}

			}
		}

		// LIKE BUTTON HANDLE OPERATIONS

		PostTag tag = new PostTag();
		// A new PostTag on each bind ties the like button to this row's post and likes counter,
		// replacing the bare-post tag the like handler leaves behind.
		tag.post = post;
		tag.likeLabel = content.likesView;

		content.likeButton.setSelected(post.isLiked());
		// Interactive posts get a working like toggle. For other posts the like button's tag is
		// the position, and a tap opens comments under the View likes and View comments labels.
		if (post.isInteractive()) {
			if (post.isLiked()) {
				content.likeLabel.setText(AppUtils.translate("Unlike"));
			} else {
				content.likeLabel.setText(AppUtils.translate("Like"));
			}
			
			//Comment
			content.commentLabel.setText(AppUtils.translate("Comment"));
			content.likeButton.setTag(tag);
			content.likeButton.setOnClickListener(likeClickListener);
		} else {
			content.likeLabel.setText(AppUtils.translate("View likes"));
			content.commentLabel.setText(AppUtils.translate("View comments"));
			content.likeButton.setTag(position);
			content.likeButton.setOnClickListener(commentClickListener);
		}
		
		// Tapping anywhere on the counter bar opens comments for this position.
		content.likeBar.setTag(position);
		content.likeBar.setOnClickListener(commentClickListener);
		content.likeLabel.setTypeface(AppUtils.typeface);
		content.commentLabel.setTypeface(AppUtils.typeface);
		// INVISIBLE rather than GONE keeps the icons' space in the layout for non-interactive
		// posts.
		content.pinIcon.setVisibility(post.isInteractive()?View.VISIBLE:View.INVISIBLE);
		content.shareIcon.setVisibility(post.isInteractive()?View.VISIBLE:View.INVISIBLE);
		PostTag pinTag = new PostTag();
		pinTag.post = post;
		content.pinnedBadge.setSelected(post.isPinned());
		content.pinnedBadge.setTag(pinTag);
		// Re-enabled on every bind because pinClickListener disables the badge until the row is
		// rebuilt.
		content.pinnedBadge.setEnabled(true);
		content.pinnedBadge.setOnClickListener(pinClickListener);
		
		// A scheduled post shows its formatted scheduled date instead of either bar. Otherwise
		// approved posts show the moderation bar and unapproved ones show the approve and reject
		// bar.
		if(post.getScheduledDate() != null){
			content.moderationBar.setVisibility(View.GONE);
			content.approvalBar.setVisibility(View.GONE);
			content.previewTitle.setText(DateTimeUtils.formatStoredDate(post.getScheduledDate()));
			content.previewTitle.setVisibility(View.VISIBLE);
		} else {
			content.moderationBar.setVisibility(post.isApproved()?View.VISIBLE:View.GONE);
			content.approvalBar.setVisibility(post.isApproved()?View.GONE:View.VISIBLE);
			content.previewTitle.setVisibility(View.GONE);
		}
		// Both buttons share moderationClickListener; the flag in the tag tells it which action to
		// request.
		ModerationTag approveTag = new ModerationTag(post, true);
		content.approveButton.setTag(approveTag);
		content.approveButton.setOnClickListener(moderationClickListener);
		
		ModerationTag rejectTag = new ModerationTag(post, false);
		content.rejectButton.setTag(rejectTag);
		content.rejectButton.setOnClickListener(moderationClickListener);
		
		// For interactive posts, a counter at zero is hidden. Non-interactive posts hide both
		// counters and keep the like button and bar as INVISIBLE.
		if(post.isInteractive()){
			content.likesView.setVisibility(post.getLikes() == 0 ? View.GONE : View.VISIBLE);
			content.likeButton.setVisibility(View.VISIBLE);
			content.commentsView.setVisibility(post.getCommentCount() == 0 ? View.GONE : View.VISIBLE);
			content.likeBar.setVisibility(View.VISIBLE);
		}else{
			content.likesView.setVisibility(View.GONE);
			content.likeButton.setVisibility(View.INVISIBLE);
			content.commentsView.setVisibility(View.GONE);
			content.likeBar.setVisibility(View.INVISIBLE);
		}
		return rowView;
	}

	 /**
	  * Defines two view types: row 0 is the header type and every other row is the content type.
	  * ITEM_VIEW_TYPE_COUNT must equal the number of values getItemViewType can return.
	  */
	 private static final int ITEM_VIEW_TYPE_HEADER = 0;
     private static final int ITEM_VIEW_TYPE_CONTENT = 1;
     private static final int ITEM_VIEW_TYPE_COUNT = 2;

	private class DeletePostTask extends AsyncTask<String, Void, String> {// Sends the approve or decline action for the selected post to the server
		private String url;

		@Override
		protected String doInBackground(String... params) {
			url = params[0];
			String serverResponse= null;
			// Runs off the main thread. A null response is reported as a connection error in
			// onPostExecute.
			serverResponse = ApiService.INSTANCE.doGetRequest(url, true);
			return serverResponse;
		}
		
		@Override
		protected void onPostExecute(String serverResponse){
			if(serverResponse != null){
				try{
					JSONObject json = new JSONObject(serverResponse);
					// Only an integer status makes the host show loading and reload its posts. Any
					// other parseable JSON still refreshes the adapter, and text that is not JSON
					// shows a connection error.
					if (json.has("status"))
						if(json.get("status") instanceof Integer){
							host.showLoading();
							host.loadLatestPosts();
						}

					notifyDataSetChanged();// then update the adapter
				}catch(JSONException e){
					// Toast Error
					AppUtils.showConnectionError(activity);
				}
			}else{
				AppUtils.showConnectionError(activity);
			}
		}
		
	};
	
	private class PinPostTask extends AsyncTask<String, Void, String>{// Sends the selected post to the server to be pinned or unpinned
		String url;
		@Override
		protected String doInBackground(String... params) {
			url = params[0];
			String serverResponse= null;
			serverResponse = ApiService.INSTANCE.doGetRequest(url, true);
			return serverResponse;
		}
		
		@Override
		protected void onPostExecute(String serverResponse){
			if(serverResponse != null){
				try{
					JSONObject json = new JSONObject(serverResponse);
					if (json.has("status"))
						if(json.get("status") instanceof Boolean){
							host.showLoading();
							host.loadLatestPosts();
						}

					notifyDataSetChanged();// then update the adapter
				}catch(JSONException e){
					// Toast Error
					AppUtils.showConnectionError(activity);
				}
			}else{
				AppUtils.showConnectionError(activity);
			}
		}
		
	};
	
	private class LikePostTask extends AsyncTask<String, Void, String>{// Sends the selected post to the server to be liked or unliked
		String url;
		TextView likesView;
		WallPost post;

		LikePostTask(TextView likesView, WallPost post){
			this.likesView = likesView;// the view to update
			this.post = post;// Post object to hold the new data
		}

		@Override
		protected String doInBackground(String... params) {
			url = params[0];
			String serverResponse= null;
			serverResponse = ApiService.INSTANCE.doGetRequest(url, true);
			if (serverResponse != null)
				return serverResponse;
			AppUtils.showConnectionError(activity);
			return null;
		}
		
		@Override
		protected void onPostExecute(String serverResponse){
			if(serverResponse != null){
				try{
					JSONObject json = new JSONObject(serverResponse);
					// The server's like count replaces the local count on the post and in the
					// counter captured at tap time, and the refresh then rebinds rows from the
					// updated post.
					if (json.has("likes")){
						int likes = json.getInt("likes");
						post.setLikes(likes);
						likesView.setText(String.format(AppUtils.translate("%d likes"),likes));
					}

					notifyDataSetChanged();// then update the adapter
				}catch(JSONException e){
					// Toast Error
					AppUtils.showConnectionError(activity);
					cancel(true);
				}
			}else{
				AppUtils.showConnectionError(activity);
			}
		}
		
	};

	/**
	 * File rows built by addFileAttachments end here, and the file is passed unchanged to
	 * callback.onImageSelected.
	 */
	@Override
	public void onFileClick(AttachedFile file) {
		callback.onImageSelected(file);
	}
	
}
