/*
 * The constructor, reached through with(), looks up the provider class by reflection once, and
 * supportOAID is true only when that lookup succeeded. Both doGet overloads end in the IOAIDGetter
 * one, which calls getOAID(Context) on a new provider instance on the calling thread. It reports
 * either the id or the exception to the listener before returning.
 */
package com.pelronor.hybird.module.mdDevice.oaid;

import android.content.Context;

import androidx.annotation.NonNull;

import java.lang.reflect.Method;

/**
 * 取得设备的 OAID：由系统提供 OAID 服务（com.android.id.impl.IdProviderImpl）的设备支持，其余设备不支持
 */
public class DeviceID implements IDeviceId {

    private static final String PROVIDER = "com.android.id.impl.IdProviderImpl";

    private final Context context;
    private Class<?> provider;

    private DeviceID(Context context) {
        this.context = context;
        try {
            provider = Class.forName(PROVIDER);
        } catch (ClassNotFoundException e) {
            provider = null;
        }
    }

    public static IDeviceId with(Context context) {
        return new DeviceID(context);
    }

    @Override
    public boolean supportOAID() {
        return provider != null;
    }

    @Override
    public void doGet(@NonNull final IGetter listener) {
        // Adapts an IGetter to an IOAIDGetter, so both overloads share one lookup and one error
        // path.
        doGet(new IOAIDGetter() {
            @Override
            public void onOAIDGetComplete(@NonNull String result) {
                listener.onDeviceIdGetComplete(result);
            }

            @Override
            public void onOAIDGetError(@NonNull Exception error) {
                listener.onDeviceIdGetError(error);
            }
        });
    }

    @Override
    public void doGet(@NonNull IOAIDGetter listener) {
        try {
            Method getOAID = provider.getMethod("getOAID", Context.class);
            String oaid = (String) getOAID.invoke(provider.newInstance(), context);
            // A null or empty id is turned into an error, so onOAIDGetComplete only receives a
            // non-empty string.
            if (oaid == null || oaid.length() == 0) {
                throw new IllegalStateException("OAID is empty");
            }
            listener.onOAIDGetComplete(oaid);
        } catch (Exception e) {
            listener.onOAIDGetError(e);
        }
    }
}
