/*
 * Contract for a device-ID provider that reports OAID support and hands the ID to a listener,
 * through a deprecated or a current callback.
 */
package com.pelronor.hybird.module.mdDevice.oaid;

import androidx.annotation.NonNull;

public interface IDeviceId {

    boolean supportOAID();

    @Deprecated
    void doGet(@NonNull IGetter listener);

    void doGet(@NonNull IOAIDGetter listener);
}
