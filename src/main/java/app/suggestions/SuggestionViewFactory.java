/*
 * Builds a View for one Suggestible from any existing view, the parent, the context, the inflater
 * and the resources.
 */
package app.suggestions;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linkedin.android.spyglass.suggestions.interfaces.Suggestible;

public interface SuggestionViewFactory {
    View createView(Suggestible sug, View existingView, ViewGroup parent, Context ctx, LayoutInflater inflater, Resources res);
}
