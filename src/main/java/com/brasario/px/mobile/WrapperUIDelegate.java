/*
 * Combines several UIDelegate implementations into one, keeping at most one delegate per container
 * view class. Lookup requests fan out to every delegate, and a per-request counting callback
 * answers the caller only after all delegates have reported. Start calls are remembered, so
 * delegates added later are started with the same callbacks, provided the provider currently holds
 * an activity. Interaction reports from delegates pass through this object, which drops those
 * whose top view class belongs to a registered container and forwards the rest to the stored
 * report.
 */
package com.brasario.px.mobile;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

class WrapperUIDelegate implements com.brasario.px.mobile.UIDelegate, com.brasario.px.mobile.UIDelegate.InteractionReport {

  private final ActivityProvider provider;
  private List<com.brasario.px.mobile.UIDelegate> delegates = new LinkedList<>();
  private UIDelegate.InteractionReport interactionReport;
  private UIDelegate.Callback scrollCallback;
  private UIDelegate.Callback domCallback;

  WrapperUIDelegate(ActivityProvider provider) {
    this.provider = provider;
  }

  /**
   * Returns true only if some registered delegate reports exactly this container class; a null
   * class always gives false.
   */
  private boolean hasDelegateFor(String className) {
    boolean result = false;
    if (className != null) {
      for (com.brasario.px.mobile.UIDelegate delegate : delegates) {
        result = result || className.equals(delegate.getContainerViewClass());
      }
    }

    return result;
  }

  //
  // UIDelegate
  //
  @Override
  public String getContainerViewClass() {
    return "wrapper";
  }

  @Override
  public void getViewAtPosition(Point position, final UIDelegate.Callback callback) {
    UIDelegate.Callback delegateCallback = new UIDelegate.Callback<UIDelegate.TreeBuilder>() {
      // The count of delegates still to answer is fixed when the request starts, so delegates
      // added or removed meanwhile do not change it.
      private int pending = delegates.size();
      private UIDelegate.TreeBuilder builder = null;
      private Exception error = null;

      private void complete() {
        pending = pending - 1;
        // The caller is answered once, when the last delegate has reported. A found tree wins over
        // any error, and with neither the caller gets nothing. With no delegates the caller is
        // never called.
        if (pending == 0) {
          if (builder != null) {
            callback.onResponse(builder);
          } else if (error != null) {
            callback.onError(error);
          }
        }
      }

      public void handleTreeBuilder(UIDelegate.TreeBuilder maybe) {
        // Keeps the first non-null tree. A later tree replaces it only if its top view class is
        // not a registered container. For example, a tree topped by registered class "web" is
        // replaced by a later tree topped by unregistered class "x".
        if (maybe != null && (builder == null || !hasDelegateFor(maybe.getTopViewClass()))) {
          builder = maybe;
        }

        complete();
      }

      @Override
      public void onError(Exception e) {
        error = e;
        complete();
      }

      @Override
      public void onResponse(UIDelegate.TreeBuilder response) {
        handleTreeBuilder(response);
      }
    };

    for (com.brasario.px.mobile.UIDelegate delegate : delegates) {
      delegate.getViewAtPosition(position, delegateCallback);
    }
  }

  @Override
  public void getViewPosition(JSONObject selector, final UIDelegate.Callback callback) {
    UIDelegate.Callback delegateCallback = new UIDelegate.Callback<Rect>() {
      private int pending = delegates.size();
      private Rect rect = null;
      private Exception error;

      private void complete() {
        pending--;
        if (pending == 0) {
          if (rect != null) {
            callback.onResponse(rect);
          } else if (error != null) {
            callback.onError(error);
          }
        }
      }

      public void handleRect(Rect maybe) {
        // Null or empty rects count as answered but are ignored; among non-empty rects, the last
        // one to arrive is kept.
        if (maybe != null && !maybe.isEmpty()) {
          rect = maybe;
        }
        complete();
      }

      @Override
      public void onError(Exception e) {
        error = e;
        complete();
      }

      @Override
      public void onResponse(Rect response) {
        handleRect(response);
      }
    };

    for (UIDelegate delegate : delegates) {
      delegate.getViewPosition(selector, delegateCallback);
    }
  }

  public void addDelegate(UIDelegate delegate) {
    // Delegates are unique by container class, so a second delegate reporting the same class is
    // ignored.
    if (delegate != null
        && !hasDelegateFor(delegate.getContainerViewClass())) {
      delegates.add(delegate);

      // Each start call already made is repeated for the new delegate, but only while the provider
      // holds an activity. Interaction tracking is routed through this wrapper rather than the
      // stored report.
      if (interactionReport != null && provider.getActivityHolder().getActivity() != null) {
        delegate.startTrackingUserInteractions(this, provider.getActivityHolder().getActivity());
      }

      if (domCallback != null && provider.getActivityHolder().getActivity() != null) {
        delegate.startDomBuilder(domCallback);
      }

      if (scrollCallback != null && provider.getActivityHolder().getActivity() != null) {
        delegate.startScrollListener(scrollCallback);
      }
    }
  }

  public void removeDelegate(UIDelegate delegate) {
    if (delegate != null) {
      delegates.remove(delegate);
    }
  }

  @Override
  public void onInteractionHappened(String type, UIDelegate.TreeBuilder tree, int position) {
    // Interactions topped by a registered container class are dropped here; only the rest reach
    // the outer report.
    if (hasDelegateFor(tree.getTopViewClass())) {
      return;
    }

    if (interactionReport != null) {
      interactionReport.onInteractionHappened(type, tree, position);
    }
  }

  @Override
  public void startDomBuilder(UIDelegate.Callback callback) {
    // The callback is stored so that delegates added later are started with it too.
    domCallback = callback;

    for (UIDelegate delegate : delegates) {
      delegate.startDomBuilder(callback);
    }
  }

  @Override
  public void startScrollListener(UIDelegate.Callback callback) {
    scrollCallback = callback;

    for (UIDelegate delegate : delegates) {
      delegate.startScrollListener(callback);
    }
  }

  @Override
  public void startTrackingUserInteractions(UIDelegate.InteractionReport report, Activity activity) {
    // Each delegate receives this wrapper instead of the given report, so all of their reports
    // pass through onInteractionHappened's filter.
    interactionReport = report;

    for (UIDelegate delegate : delegates) {
      delegate.startTrackingUserInteractions(this, activity);
    }
  }

  @Override
  public void stopDomBuilder() {
    // The stored DOM callback is not cleared, so a delegate added after this call is still started
    // with it.
    for (UIDelegate delegate : delegates) {
      delegate.stopDomBuilder();
    }
  }

  @Override
  public void stopScrollListener() {
    for (UIDelegate delegate : delegates) {
      delegate.stopScrollListener();
    }
  }
}
