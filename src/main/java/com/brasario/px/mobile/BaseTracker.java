/*
 * Declares the base every tracker extends. Each message method (alias, screen, group, track,
 * identify, trackEvent, trackScreen) and close must be implemented. setValueMap, flush and the
 * Activity lifecycle callbacks have empty bodies, so a subclass overrides only those it needs.
 * Provider builds a tracker from its settings and a BrasarioPX instance, and getKey is the key it
 * is found by.
 */
package com.brasario.px.mobile;

import android.app.Activity;
import android.os.Bundle;

abstract class BaseTracker {

    public abstract void alias(String newId);

    public abstract void screen(String category);

    public abstract void group(GroupPayload payload);

    public abstract void track(InnerPayload payload);

    public abstract void identify(IdentifyPayload payload);

    public abstract void trackEvent(TrackPayload payload);

    public abstract void trackScreen(EngagementEvent payload);

    public void setValueMap(ValueMap valueMap){

    }

    /**
     * Factory looked up by key to build a tracker from its settings for a BrasarioPX instance.
     */
    public interface Provider {
        String getKey();
        BaseTracker create(ValueMap settings, BrasarioPX analytics);
    }

    public  abstract void close();

    public  void flush(){

    }

    /**
     * Each lifecycle hook from here on does nothing unless a subclass overrides it.
     */
    public  void onActivityCreated(Activity activity, Bundle savedInstanceState){

    }

    public  void onActivityStarted(Activity activity){

    }

    public  void onActivityResumed(Activity activity){

    }

    public  void onActivityPaused(Activity activity){

    }

    public  void onActivityStopped(Activity activity){

    }

    public void onActivitySaveInstanceState(Activity activity, Bundle bundle){}

    public  void onActivityDestroyed(Activity activity){}


}
