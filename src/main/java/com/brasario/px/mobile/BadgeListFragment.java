package com.brasario.px.mobile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The editor's canvas under its web view (the files name it by this name): it outlines the
 * frames of the app's views the editor can pick, each with its name, in the colour and with the
 * hint the editor prepared; disabled frames are drawn faded.
 */
class BadgeListFragment extends View {

    private static final class Frame {
        final Rect rect;
        final String name;
        final int order;
        final boolean enabled;

        Frame(Rect rect, String name, int order, boolean enabled) {
            this.rect = rect;
            this.name = name;
            this.order = order;
            this.enabled = enabled;
        }
    }

    private final List<Frame> frames = new ArrayList<>();
    private final Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint label = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String hint;
    private boolean pointer;

    BadgeListFragment(Context context) {
        super(context);
        outline.setStyle(Paint.Style.STROKE);
        outline.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        label.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
        prepare(null, Color.MAGENTA, false);
    }

    /** The hint text shown at the top, the frames' colour, and whether frames point at their view. */
    void prepare(String text, int color, boolean pointer) {
        this.hint = text;
        this.pointer = pointer;
        outline.setColor(color);
        label.setColor(color);
        invalidate();
    }

    /** Adds a frame; frames are drawn by their order, the highest on top. */
    void addFrame(Rect rect, String name, int frameOrder, boolean enabled) {
        frames.add(new Frame(new Rect(rect), name, frameOrder, enabled));
        Collections.sort(frames, new Comparator<Frame>() {
            @Override
            public int compare(Frame a, Frame b) {
                return Integer.compare(a.order, b.order);
            }
        });
        invalidate();
    }

    void clearFrames() {
        frames.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int[] origin = new int[2];
        getLocationOnScreen(origin);
        for (Frame frame : frames) {
            outline.setAlpha(frame.enabled ? 255 : 96);
            label.setAlpha(frame.enabled ? 255 : 96);
            Rect r = new Rect(frame.rect);
            r.offset(-origin[0], -origin[1]);
            canvas.drawRect(r, outline);
            if (frame.name != null)
                canvas.drawText(frame.name, r.left, r.top - label.descent(), label);
            if (pointer)
                canvas.drawCircle(r.centerX(), r.centerY(), outline.getStrokeWidth() * 2, outline);
        }
        if (hint != null)
            canvas.drawText(hint, outline.getStrokeWidth() * 4, label.getTextSize() * 2, label);
    }
}
