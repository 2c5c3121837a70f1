/*
 * Text field that suggests people to mention, built on spyglass's MentionsEditText. initialize
 * stores the request key, user id and anchor, then sets up the tokenizer, the mention watcher, the
 * adapter and the popup, so it must run before typing starts. An explicit query waits 1000 ms on
 * the handler, and only the latest one sends a GetMentionsTask. Its MentionQueryCallback then
 * fills and shows the popup through updatePopupData. Choosing a row inserts the mention and closes
 * the popup; detaching cancels pending queries and closes it too.
 */
package core.schoox.utils;

import android.content.Context;
import android.os.Handler;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.linkedin.android.spyglass.mentions.Mentionable;
import com.linkedin.android.spyglass.ui.MentionsEditText;

import com.linkedin.android.spyglass.tokenization.QueryToken;
import com.linkedin.android.spyglass.tokenization.impl.WordTokenizer;
import com.linkedin.android.spyglass.tokenization.impl.WordTokenizerConfig;
import com.linkedin.android.spyglass.tokenization.interfaces.QueryTokenReceiver;
import app.resources2.LayoutIds2;
import app.wall.GetMentionsTask;
import app.wall.MentionAdapter;
import core.schoox.wall.S_Mention;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SchooxMentionableEditText extends MentionsEditText implements QueryTokenReceiver, MentionAdapter.MentionClickListener {

    /**
     * Used for the mention color and the dp conversion; it is set by initialize, not by the
     * constructors.
     */
    private Context context;
    private String requestKey;
    private long userId;
    private int[] anchorLocation;
    private int popupY;
    private boolean isHorizontal;
    private PopupWindow popupWindow;
    private MentionAdapter mentionsAdapter;
    private View anchorView;
    private View popupView;
    private Handler handler;
    /**
     * Time before which a delayed query must not send; each explicit query moves it forward.
     */
    private long nextQueryTime;


    /**
     * Builds no mention machinery; initialize must be called before the field is used.
     */
    public SchooxMentionableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SchooxMentionableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Gives MentionQueryCallback, in the same package, a way to reach the private setPopupData.
     */
    static void updatePopupData(SchooxMentionableEditText editText, ArrayList mentions) {
        editText.setPopupData(mentions);
    }

    public void initialize(Context context, String requestKey, long userId, View anchorView, boolean isHorizontal) {
        this.context = context;
        this.userId = userId;
        this.requestKey = requestKey;
        this.anchorView = anchorView;
        this.isHorizontal = isHorizontal;
        initMentions();
    }

    /**
     * Measures the popup unconstrained and places its bottom at the anchor's top. Example: anchor
     * top at 1200 px and popup height 400 gives popupY 800.
     */
    private void measureAnchor() {
        popupView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        anchorLocation = new int[2];
        anchorView.getLocationOnScreen(anchorLocation);
        popupY = anchorLocation[1] - popupView.getMeasuredHeight();
    }

    /**
     * Runs on the handler 1000 ms after onQueryReceived. Each new query pushes nextQueryTime forward, so
     * a delayed call that an earlier query scheduled sends no request.
     */
    private void queryMentions(QueryToken query) {
        // Skip the request if a newer query arrived within the debounce window
        if (System.currentTimeMillis() >= nextQueryTime) {
            GetMentionsTask getMentionListTask = new GetMentionsTask(requestKey, query.getKeywords(), userId, new MentionQueryCallback(SchooxMentionableEditText.this));
            getMentionListTask.execute();
        }
    }

    private void initMentions() {
        // Created on the calling thread, so delayed queries run on that thread's looper.
        handler = new Handler();
        WordTokenizerConfig config = new WordTokenizerConfig.Builder()
                .setThreshold(2)
                .build();
        setTokenizer(new WordTokenizer(config));
        setQueryTokenReceiver(this);
        addMentionWatcher(new MentionsEditText.MentionWatcher() {
            @Override
            public void onMentionAdded(Mentionable mention, String text, int prefixIndex, int suffixIndex) {
                // Hides any open suggestions.
                if (popupWindow.isShowing())
                    popupWindow.dismiss();
            }

            @Override
            public void onMentionDeleted(Mentionable mention, String text, int prefixIndex, int suffixIndex) {

            }

            @Override
            public void onMentionPartiallyDeleted(Mentionable mention, String text, int prefixIndex, int suffixIndex) {
                // Puts the "@" back in front of a partially deleted mention, inserting the first
                // character of "@" at its prefix position.
                SchooxMentionableEditText.this.getText().insert(prefixIndex, "@", 0, 1);
                ForegroundColorSpan mForegroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, app.resources2.ColorRes.mention));
                // Colors only that one character, and the exclusive span does not grow over text
                // typed at either edge.
                SchooxMentionableEditText.this.getMentionsText().setSpan(mForegroundColorSpan, prefixIndex, prefixIndex + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
        });

        // One adapter is reused for every result set through setData.
        mentionsAdapter = new MentionAdapter();

        LayoutInflater layoutInflater = LayoutInflater.from(Application_Schoox.getInstance());
        popupView = layoutInflater.inflate(LayoutIds2.mentionPopup, null);

        RecyclerView recyclerViewMention = popupView.findViewById(app.resources2.ViewIds.mentionList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(Application_Schoox.getInstance());
        linearLayoutManager.setOrientation(isHorizontal ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL);
        recyclerViewMention.setLayoutManager(linearLayoutManager);
        recyclerViewMention.setAdapter(mentionsAdapter);

        if (isHorizontal)
            recyclerViewMention.getLayoutParams().height = AppUtils.dpToPx(context, 200);

        // Not focusable and not dismissed by outside touches; it closes only through the calls in
        // this class.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(Application_Schoox.getInstance(), app.resources2.DrawableRes.mentionPopupBackground));
        popupWindow.setElevation(10);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    private void showPopup() {
        // The horizontal mode sits above the anchor at its left edge; otherwise the popup sits at
        // the bottom of the anchor's window.
        if (isHorizontal) {
            measureAnchor();
            popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, anchorLocation[0], popupY);
        } else {
            popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        }
    }

    private void setPopupData(ArrayList<S_Mention> mentions) {
        // Any showing popup is closed first, so each result set reopens it at the position it
        // computes now.
        if (popupWindow != null && popupWindow.isShowing())
            popupWindow.dismiss();
        mentionsAdapter.setData(Application_Schoox.getInstance(), mentions, isHorizontal, this);
        showPopup();
        // Dismiss the popup when the anchor's layout changes while it is showing
        anchorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first, then added again only when it dismissed a showing popup; a layout
                // pass with the popup closed ends the listening.
                anchorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    anchorView.getViewTreeObserver().addOnGlobalLayoutListener(this);
                }
            }
        });
    }

    @Override
    public List<String> onQueryReceived(QueryToken query) {
        if (query.isExplicit()) {
            // Example: "@jo" at 0 ms sets 1000 and posts for 1000; "@joh" at 300 ms sets 1300. At
            // 1000 the first task finds 1000 < 1300 and sends nothing; at 1300 the second sends.
            nextQueryTime = System.currentTimeMillis() + 1000;
            handler.postDelayed(() -> queryMentions(query), 1000);
        } else {
            // A query that is not explicit closes the open suggestions instead of searching.
            if (popupWindow != null && popupWindow.isShowing())
                popupWindow.dismiss();
        }
        // The keywords are returned as the only entry in the list.
        return Collections.singletonList(query.getKeywords());
    }

    @Override
    public void onMentionClick(S_Mention mention) {
        insertMention(mention);
        // Closes the suggestions once the chosen mention has been inserted.
        popupWindow.dismiss();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        if (popupWindow != null && popupWindow.isShowing())
            popupWindow.dismiss();
        super.onDetachedFromWindow();
    }
}
