/*
 * Callbacks for one request: success or error, each with the response headers, plus progress
 * against a total file size.
 */
package com.pelronor.hybird.md.engine.util;

import java.util.Map;

public interface RequestListener {

    void onSucess(Map<String, String> headers, String result);

    void onError(Map<String, String> headers, String error);

    void onProgress(int progress, int fileSize);
}
