/*
 * Callback that receives a non-null result string, or the exception when retrieval fails.
 */
package com.pelronor.hybird.module.mdDevice.oaid;

import androidx.annotation.NonNull;

public interface IOAIDGetter {

    void onOAIDGetComplete(@NonNull String result);

    void onOAIDGetError(@NonNull Exception error);
}
