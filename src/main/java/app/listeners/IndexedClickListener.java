/*
 * Adapts a view click into a callback that also carries a fixed index chosen at construction, so
 * one OnIndexedClick handler can serve many views and tell them apart.
 */
package app.listeners;

import android.view.View;

public final class IndexedClickListener implements View.OnClickListener
{
    final OnIndexedClick callback;
    final int index;

    public IndexedClickListener(OnIndexedClick callback, int index)
    {
        this.callback = callback;
        this.index = index;
    }

    @Override
    public void onClick(View view)
    {
        callback.onIndexedClick(index, view);
    }

    public interface OnIndexedClick
    {
        void onIndexedClick(int index, View view);
    }
}
