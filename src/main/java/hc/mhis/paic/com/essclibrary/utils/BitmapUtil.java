/*
 * getBitmap converts an NV21 frame to ARGB pixel by pixel with a fixed-point YUV-to-RGB formula
 * (scaled by 256, +128 to round, >> 8), then rotates the result by orientation degrees.
 * bitmap2Bytes encodes a bitmap as JPEG at quality 90.
 */
package hc.mhis.paic.com.essclibrary.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;

/**
 * 预览帧(NV21)与图片的转换
 */
public class BitmapUtil {

    public static Bitmap getBitmap(int width, int height, byte[] nv21, int orientation) {
        int[] argb = new int[width * height];
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int y = Math.max(0, (nv21[j * width + i] & 0xff) - 16);
                // NV21 holds the full Y plane, then interleaved V,U pairs for each 2×2 block; in a
                // 640-wide frame, pixel (3,5) reads V at 640*height + 2*640 + 2 and U one byte
                // later. nv21 must therefore hold at least width*height*3/2 bytes.
                int uv = width * height + (j / 2) * width + (i & ~1);
                int v = (nv21[uv] & 0xff) - 128;
                int u = (nv21[uv + 1] & 0xff) - 128;
                // clamp keeps each channel in 0–255, since the fixed-point sums can leave that
                // range.
                int r = clamp((298 * y + 409 * v + 128) >> 8);
                int g = clamp((298 * y - 100 * u - 208 * v + 128) >> 8);
                int b = clamp((298 * y + 516 * u + 128) >> 8);
                argb[j * width + i] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        if (orientation == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        // For 90° or 270° the returned bitmap has width and height swapped; true turns on bilinear
        // filtering.
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }

    public static byte[] bitmap2Bytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
