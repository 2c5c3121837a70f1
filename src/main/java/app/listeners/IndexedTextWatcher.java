/*
 * Adapts the data binding OnTextChanged callback into one that also carries a fixed index set at
 * construction, so one OnIndexedTextChanged handler can serve several text fields. Each change is
 * forwarded unaltered, with the index added in front.
 */
package app.listeners;

import androidx.databinding.adapters.TextViewBindingAdapter;

public final class IndexedTextWatcher implements TextViewBindingAdapter.OnTextChanged
{
    final OnIndexedTextChanged callback;
    final int index;
    public IndexedTextWatcher(OnIndexedTextChanged indexedTextChanged, int index)
    {
        this.callback = indexedTextChanged;
        this.index = index;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        callback.onIndexedTextChanged(index, s, start, before, count);
    }

    public interface OnIndexedTextChanged
    {
        void onIndexedTextChanged(int index, CharSequence s, int start, int before, int count);
    }
}
