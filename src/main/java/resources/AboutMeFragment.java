/*
 * Exposes the attribute arrays and attribute indices that the players' custom views pass to
 * obtainStyledAttributes and then read from the returned TypedArray. Each int[] lists attribute
 * ids; each int beside it is a position in one of those arrays, not a resource id.
 */
package resources;

/**
 * Names of the styleables (attribute sets) of the players' custom views, mapped to the generated
 * resource table (app.R.styleable); declared in res/values/attrs_players.xml.
 */
public abstract class AboutMeFragment {
    /**
     * bookmarkStyleable is app.R.styleable.BookmarkSeekBar under another name; the two indices
     * below it belong to this array and must be read from a TypedArray obtained with it.
     */
    public static final int[] bookmarkStyleable = app.R.styleable.BookmarkSeekBar;
    public static final int bookmarksAttr = app.R.styleable.BookmarkSeekBar_bookmarks;
    /**
     * bookmarkDrawableAttr and VideoPlayer_bookmarkDrawable are positions in different arrays, so
     * swapping them reads the wrong attribute.
     */
    public static final int bookmarkDrawableAttr = app.R.styleable.BookmarkSeekBar_bookmarkDrawable;

    /**
     * The VideoPlayer array keeps its generated name; every VideoPlayer_ index below is a position
     * in it.
     */
    public static final int[] VideoPlayer = app.R.styleable.VideoPlayer;
    public static final int VideoPlayer_screenOnWhilePlaying = app.R.styleable.VideoPlayer_screenOnWhilePlaying;
    public static final int VideoPlayer_bookmarkCheckEnabled = app.R.styleable.VideoPlayer_bookmarkCheckEnabled;
    public static final int VideoPlayer_showCurrentTime = app.R.styleable.VideoPlayer_showCurrentTime;
    public static final int VideoPlayer_showDuration = app.R.styleable.VideoPlayer_showDuration;
    public static final int VideoPlayer_autoPlay = app.R.styleable.VideoPlayer_autoPlay;
    public static final int VideoPlayer_resumeAfterSeek = app.R.styleable.VideoPlayer_resumeAfterSeek;
    public static final int VideoPlayer_canSeek = app.R.styleable.VideoPlayer_canSeek;
    public static final int VideoPlayer_relativeSeekEnabled = app.R.styleable.VideoPlayer_relativeSeekEnabled;
    public static final int VideoPlayer_seekInterval = app.R.styleable.VideoPlayer_seekInterval;
    public static final int VideoPlayer_showPlayButton = app.R.styleable.VideoPlayer_showPlayButton;
    public static final int VideoPlayer_showSecondaryProgress = app.R.styleable.VideoPlayer_showSecondaryProgress;
    public static final int VideoPlayer_showFullScreenToggle = app.R.styleable.VideoPlayer_showFullScreenToggle;
    /**
     * Colour and size attributes such as these are read from the same TypedArray by index; which
     * typed getter applies depends on the attribute's declared format.
     */
    public static final int VideoPlayer_currentTimeColor = app.R.styleable.VideoPlayer_currentTimeColor;
    public static final int VideoPlayer_currentTimeSize = app.R.styleable.VideoPlayer_currentTimeSize;
    public static final int VideoPlayer_durationColor = app.R.styleable.VideoPlayer_durationColor;
    public static final int VideoPlayer_durationSize = app.R.styleable.VideoPlayer_durationSize;
    public static final int VideoPlayer_bookmarkDrawable = app.R.styleable.VideoPlayer_bookmarkDrawable;
    public static final int VideoPlayer_thumb = app.R.styleable.VideoPlayer_thumb;
    public static final int VideoPlayer_progressColor = app.R.styleable.VideoPlayer_progressColor;
    public static final int VideoPlayer_secondaryProgressColor = app.R.styleable.VideoPlayer_secondaryProgressColor;
    public static final int VideoPlayer_progressBackgroundColor = app.R.styleable.VideoPlayer_progressBackgroundColor;
    public static final int VideoPlayer_barBackgroundColor = app.R.styleable.VideoPlayer_barBackgroundColor;
}
