/*
 * Binds WallComment items to list rows and toggles comment likes. getView reuses rows through a
 * holder kept in the row tag and fills in the name, linked text, date, like label and avatar. A
 * like click flips the liked flag and count locally at once, then LikeCommentTask sends a GET. The
 * reply rewrites the button label and the comment's count and header from the server. Each like
 * button carries a CommentTag with its position, used both by the click and to check, when the
 * reply arrives, that the button still shows that comment.
 */
package core.schoox.wall;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import app.wall.WallComment;

import com.squareup.picasso.Picasso;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.RoundedImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

class CommentAdapter extends ArrayAdapter {
  private Activity_Comments activity;
  private ArrayList comments;
  private CommentAdapter self;
  private ListView listView;

  private class CommentViewHolder {
    private TextView nameView;
    private TextView bodyView;
    protected TextView dateView;
    protected Button likeButton;
    protected RoundedImageView avatarView;
  }

  private class CommentTag {
    int position;
  }

  CommentAdapter(Activity_Comments commentsActivity, int resource, ArrayList theComments,
      ListView list_view) {
    super(commentsActivity, resource, theComments);
    activity = commentsActivity;
    this.comments = theComments;
    listView = list_view;
    self = this;
  }

  @Override
  public View getView(int position, View row, ViewGroup parent) {
    LayoutInflater inflater = activity.getLayoutInflater();

    if (row == null) {

      row = inflater.inflate(LayoutIds2.commentListItem, null);
      CommentViewHolder holder = new CommentViewHolder();
      holder.nameView = row.findViewById(ViewIds.commentAuthorName);
      holder.bodyView = row.findViewById(ViewIds.commentText);
      holder.dateView = row.findViewById(ViewIds.commentDate);
      holder.likeButton = row.findViewById(ViewIds.commentLikeButton);
      holder.avatarView = row.findViewById(ViewIds.commentAuthorImage);


      row.setTag(holder);
    }

    CommentViewHolder holder = (CommentViewHolder) row.getTag();
    WallComment comment = (WallComment) comments.get(position);
    holder.nameView.setTypeface(AppUtils.typeface);
    holder.nameView.setText(comment.getName());
    holder.bodyView.setTypeface(AppUtils.typeface);
    AppUtils.setTextWithLinks(holder.bodyView, comment.getCommentText(), true);
    holder.dateView.setTypeface(AppUtils.typeface);
    holder.dateView.setText(comment.getDateAdd());

    holder.likeButton.setTypeface(AppUtils.typeface);
    // The label is the likes header, "! ", then the count; it is replaced by a translated
    // Like/Unlike text once a reply arrives.
    holder.likeButton.setText(comment.getLikesHeader() + "! " + comment.getLikes());
    CommentTag tag = new CommentTag();
    tag.position = position;
    // A fresh tag is set on every bind because a recycled row's button moves to a new position.
    holder.likeButton.setTag(tag);
    holder.likeButton.setSelected(comment.isLiked());
    holder.likeButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        Button btn = (Button) v;
        int pos = ((CommentTag) v.getTag()).position;
        // The user id comes from the "schooxAuth" preferences and is an empty string if absent.
        SharedPreferences sp = activity.getSharedPreferences("schooxAuth", Context.MODE_PRIVATE);
        // Status is read before the local toggle, so the URL carries the prior state: 1 when the
        // comment was already liked.
        int status = ((WallComment) comments.get(pos)).isLiked() ? 1 : 0;
        String requestUrl =
            AppUtils.baseUrl + "stream/wall.php?commentId="
                + ((WallComment) comments.get(pos)).getId() + "&likeStatus=" + status
                + "&type=likeComment&user=" + sp.getString("userid", "") + "&wall=all";

        // Example: a liked comment with 5 likes sends status 1, becomes unliked, is deselected and
        // drops to 4 before the server replies.
        if (status != 0) {
          ((WallComment) comments.get(pos)).setLiked(false);
          btn.setSelected(false);
          ((WallComment) comments.get(pos))
              .setLikes(((WallComment) comments.get(pos)).getLikes() - 1);

          LikeCommentTask likeTask =
              new LikeCommentTask((Button) v, (WallComment) comments.get(pos));
          likeTask.execute(new String[] {requestUrl});
        }

        else {
          ((WallComment) comments.get(pos)).setLiked(true);
          btn.setSelected(true);
          ((WallComment) comments.get(pos))
              .setLikes(((WallComment) comments.get(pos)).getLikes() + 1);
          LikeCommentTask likeTask =
              new LikeCommentTask((Button) v, (WallComment) comments.get(pos));
          likeTask.execute(new String[] {requestUrl});
        }

      }

    });

    // A pending load is cancelled before the default is set, so a late load for the row's previous
    // comment cannot overwrite it.
    if (comment.getPhoto() != null && !comment.getPhoto().isEmpty()) {
      Picasso.get().load(comment.getPhoto()).into(holder.avatarView);
    } else {
      Picasso.get().cancelRequest(holder.avatarView);
      holder.avatarView.setImageResource(DrawableRes.defaultAvatar);
    }

    return row;
  }

  private class LikeCommentTask extends AsyncTask<String, String, String> {
    String requestUrl;
    Button likeButton;
    WallComment comment;

    LikeCommentTask(Button btn, WallComment comment) {
      likeButton = btn;
      this.comment = comment;
    }

    @Override
    protected String doInBackground(String... theUrl) {
      return sendRequest(theUrl);
    }

    protected String sendRequest(String... theUrl) {

      requestUrl = theUrl[0];
      return ApiService.INSTANCE.doGetRequest(theUrl[0], true);

    }

    protected void handleResponse(String response) {

      // A null reply leaves the optimistic local toggle in place.
      if (response != null) {
        try {
          JSONObject json = new JSONObject(response);

          String text = "";
          // The reply's likeStatus picks the text: 1 gives "Unlike %s", with " • " plus the likes
          // value filling %s, and anything else gives "Like %s".
          if (json.getInt("likeStatus") == 1) {
            Object args[] = new Object[] { " \u2022 " + json.getString("likes") };
            text = AppUtils.translate("Unlike %s");
            text = String.format(text, args);
          } else {
            Object args[] = new Object[] { " \u2022 " + json.getString("likes") };
            text = AppUtils.translate("Like %s");
            text = String.format(text, args);
          }
          Object shown = likeButton.getTag();
          // The button may have been recycled for another comment, so text is set only if its tag
          // position is in range and still refers to this same comment object.
          if (shown instanceof CommentTag && ((CommentTag) shown).position < comments.size()
              && comments.get(((CommentTag) shown).position) == comment) {
            likeButton.setText(text);
          }

          // The server's count and header overwrite the locally adjusted values.
          comment.setLikes(Integer.parseInt(json.getString("likes")));
          comment.setLikesHeader(json.getString("likesHeader"));

        } catch (JSONException e) {
          AppUtils.logException(e);
        }
      }

    }

    @Override
    protected void onPostExecute(String result) {
      handleResponse(result);
    }
  }


}
