package com.brasario.px.mobile;

/**
 * What an engagement hands to the app's engagement callback: the engagement, the screen it shows
 * on, and the action the user took (its text, data and type) with its parameters.
 */
public class EngagementMetaData {

    public final String engagementName;
    public final String engagementId;
    public final ScreenEventData scope;
    public final String actionText;
    public final String actionData;
    public final String actionType;
    public final ValueMap params;

    public EngagementMetaData(String engagementName, String engagementId, ScreenEventData scope,
                              String actionText, String actionData, String actionType, ValueMap params) {
        this.engagementName = engagementName;
        this.engagementId = engagementId;
        this.scope = scope;
        this.actionText = actionText;
        this.actionData = actionData;
        this.actionType = actionType;
        this.params = params;
    }
}
