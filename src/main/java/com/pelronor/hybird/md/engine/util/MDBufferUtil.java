/*
 * Hands each thread its own reusable StringBuilder and 4096-byte array, created lazily on that
 * thread's first request and kept in ThreadLocal storage afterwards.
 */
package com.pelronor.hybird.md.engine.util;

public class MDBufferUtil {

    private static final ThreadLocal<StringBuilder> threadSafeStrBuilder = new ThreadLocal<StringBuilder>();
    private static final ThreadLocal<byte[]> threadSafeByteBuf = new ThreadLocal<byte[]>();

    public static StringBuilder getThreadSafeStringBuilder() {
        StringBuilder builder = threadSafeStrBuilder.get();
        if (builder == null) {
            builder = new StringBuilder();
            threadSafeStrBuilder.set(builder);
        }

        // Clearing on every call gives callers an empty builder, but it also wipes a builder
        // obtained earlier on the same thread.
        builder.delete(0, builder.length());
        return builder;
    }

    public static byte[] getThreadSafeByteBuffer() {
        byte[] buffer = threadSafeByteBuf.get();
        if (buffer == null) {
            buffer = new byte[4096];
            threadSafeByteBuf.set(buffer);
        }

        // The array comes back as its last user on this thread left it; its contents are not
        // zeroed.
        return buffer;
    }
}
