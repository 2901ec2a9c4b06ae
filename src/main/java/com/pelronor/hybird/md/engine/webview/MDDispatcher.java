/*
 * Subclasses implement dispatch, which maps callback id, service, action and parameter strings to
 * a string.
 */
package com.pelronor.hybird.md.engine.webview;

public abstract class MDDispatcher {
  public static final String JS_OBJECT_NAME = "mdDispatcher";

  public abstract String dispatch(String callbackId, String service, String action, String param);
}
