/*
 * Deprecated callback that receives either the OAID string or the error from a lookup.
 */
package com.pelronor.hybird.module.mdDevice.oaid;

import androidx.annotation.NonNull;

@Deprecated
public interface IGetter {

    void onDeviceIdGetComplete(@NonNull String oaid);

    void onDeviceIdGetError(@NonNull Exception error);
}
