/*
 * Declares a bridge interface with two methods: dispatch, which takes a BridgeEvent kind plus two
 * JSON payloads, and onMessage, which takes a raw string. BridgeEvent enumerates the event kinds.
 */
package com.brasario.px.mobile;

import org.json.JSONObject;

public interface WebBridge {
  void dispatch(JSONObject bridgeEventPayload, BridgeEvent bridgeEvent, JSONObject requestPayload);

  void onMessage(String message);

  enum BridgeEvent {
    TRACKSURVEY,
    ENGAGEMENTVIEWED,
    ENGAGEMENTCOMPLETED,
    CLOSEWEBVIEW,
    WEBVIEWDIDMOUNT,
    SLIDEVIEWED,
    STEPVIEWED,
    OPENEXTERNALLINK,
    ENGAGEMENTCALLBACK,
    ENGAGEMENTCTA,
    TOUCH_AREA,
    START_DOM_PARSER,
    STOP_DOM_PARSER,
    GET_NATIVE_ELEMENT_RECT,
    log
  }
}
