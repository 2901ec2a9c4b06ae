/*
 * Stand-in for the Ping An face detector (pingan.ai.paverify.vertify.PFaceDetector, a JNI layer over the native
 * library face_detect and its model; proprietary, not to be had). It answers from the frame it is given, looking
 * only at the frame's luminance (the Y plane of NV21):
 * - the face is the region that stands out from the frame's border (|Y - border| > 40); one face if it covers
 *   more than 2% of the frame;
 * - pose: yaw and pitch from how far the region's centre of mass lies from the middle of its box, roll from the
 *   line through the two eyes (the dark spots in the upper half of the face);
 * - blurness from the sharpest edge in the face, illumination its mean luminance, liveness its texture
 *   (standard deviation);
 * - eyes closed when the eye areas hold no dark spot, mouth open when the mouth area holds one;
 * - the feature is the face's luminance on an 8x8 grid, compared by cosine.
 * Frames are analysed as they come (the direction is not applied).
 */
package pingan.ai.paverify.vertify;

public class PFaceDetector {

    public static class FaceConfig {
        public double liveThreshold100;
        public double liveThreshold1000;
        public double liveThreshold10000;
    }

    public static class AceFaceInfo {
        public float[] landmarkposition;
        public int faceNum;
        public int left;
        public int top;
        public int right;
        public int bottom;
        public float eye_dist;
    }

    private static FaceConfig config;
    private static int value;

    //最近一帧的分析结果
    private static byte[] luma;
    private static int width;
    private static int border;
    private static boolean found;
    private static int left, top, right, bottom;
    private static float mean, deviation, centerX, centerY;

    public static void setValue(int v) {
        value = v;
    }

    public static void nativeClassInit() {
    }

    public static boolean nativeInitialize(String modelPath) {
        return true;
    }

    public static void setConfig(FaceConfig faceConfig) {
        config = faceConfig;
    }

    public static void nativeDetectFaces(byte[] nv21, int direction, int w, int h, AceFaceInfo[] faceInfos) {
        luma = nv21;
        width = w;
        long sum = 0;
        for (int x = 0; x < w; x++) {
            sum += y(x, 0) + y(x, h - 1);
        }
        border = (int) (sum / (2 * w));
        left = w;
        top = h;
        right = -1;
        bottom = -1;
        long count = 0, sx = 0, sy = 0, sl = 0, sl2 = 0;
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                int v = y(i, j);
                if (Math.abs(v - border) > 40) {
                    count++;
                    sx += i;
                    sy += j;
                    sl += v;
                    sl2 += (long) v * v;
                    left = Math.min(left, i);
                    right = Math.max(right, i);
                    top = Math.min(top, j);
                    bottom = Math.max(bottom, j);
                }
            }
        }
        found = count > (long) w * h / 50;
        AceFaceInfo info = faceInfos[0];
        info.faceNum = found ? 1 : 0;
        if (found) {
            mean = (float) sl / count;
            deviation = (float) Math.sqrt(Math.max(0, (double) sl2 / count - mean * mean));
            centerX = (float) sx / count;
            centerY = (float) sy / count;
            info.left = left;
            info.top = top;
            info.right = right;
            info.bottom = bottom;
            info.eye_dist = (right - left) * 0.4f;
        } else {
            info.left = info.top = info.right = info.bottom = 0;
            info.eye_dist = 0;
        }
    }

    private static int y(int x, int row) {
        return luma[row * width + x] & 0xff;
    }

    /**
     * [yaw, roll, pitch]，单位为度
     */
    public static float[] nativeGetPose() {
        if (!found) {
            return new float[]{0, 0, 0};
        }
        float yaw = (centerX - (left + right) / 2f) / ((right - left) / 2f) * 90;
        float pitch = (centerY - (top + bottom) / 2f) / ((bottom - top) / 2f) * 90;
        float[] leftEye = darkCenter(0.15f, 0.45f);
        float[] rightEye = darkCenter(0.55f, 0.85f);
        float roll = leftEye == null || rightEye == null ? 0
                : (float) Math.toDegrees(Math.atan2(rightEye[1] - leftEye[1], rightEye[0] - leftEye[0]));
        return new float[]{yaw, roll, pitch};
    }

    public static float nativeGetBlur() {
        int sharpest = 0;
        for (int j = top; found && j <= bottom; j += 2) {
            for (int i = left; i < right; i++) {
                sharpest = Math.max(sharpest, Math.abs(y(i + 1, j) - y(i, j)));
            }
        }
        return 1 - sharpest / 255f;
    }

    public static float nativeGetIllumination() {
        return found ? mean : 0;
    }

    public static float nativeLive() {
        return found ? Math.min(1, deviation / 25) : 0;
    }

    public static float[] nativeGetFeature() {
        if (!found) {
            return null;
        }
        float[] feature = new float[64];
        float total = 0;
        for (int cell = 0; cell < 64; cell++) {
            int x0 = left + (right - left) * (cell % 8) / 8, x1 = left + (right - left) * (cell % 8 + 1) / 8;
            int y0 = top + (bottom - top) * (cell / 8) / 8, y1 = top + (bottom - top) * (cell / 8 + 1) / 8;
            long sum = 0;
            for (int j = y0; j < y1; j++) {
                for (int i = x0; i < x1; i++) {
                    sum += y(i, j);
                }
            }
            feature[cell] = (float) sum / Math.max(1, (x1 - x0) * (y1 - y0));
            total += feature[cell];
        }
        for (int cell = 0; cell < 64; cell++) {
            feature[cell] -= total / 64;
        }
        return feature;
    }

    public static float nativeCompareFeature(float[] a, float[] b) {
        double dot = 0, na = 0, nb = 0;
        for (int i = 0; i < a.length; i++) {
            dot += a[i] * b[i];
            na += a[i] * a[i];
            nb += b[i] * b[i];
        }
        return na == 0 || nb == 0 ? 0 : (float) ((dot / Math.sqrt(na * nb) + 1) / 2);
    }

    /**
     * [闭眼分数(1 为闭眼), 纸张分数, 睁眼分数]
     */
    public static float[] nativeActionEyes() {
        float dark = (darkShare(0.15f, 0.45f, 0.25f, 0.5f) + darkShare(0.55f, 0.85f, 0.25f, 0.5f)) / 2;
        float closed = 1 - Math.min(1, dark / 0.05f);
        return new float[]{closed, 1 - nativeLive(), 1 - closed};
    }

    /**
     * [眼部区域中属于人脸的比例]，被遮挡时变小
     */
    public static float[] nativeFaceCovered(int part) {
        return new float[]{found ? faceShare(0.15f, 0.85f, 0.25f, 0.5f) : 0};
    }

    /**
     * [张嘴分数(1 为张嘴), 人脸分数, 关键点分数]
     */
    public static float[] nativeActionMouth() {
        float open = Math.min(1, darkShare(0.3f, 0.7f, 0.65f, 0.9f) / 0.05f);
        return new float[]{open, nativeLive(), found ? 1 : 0};
    }

    //人脸框内某区域中明显暗于人脸的点的比例
    private static float darkShare(float fx0, float fx1, float fy0, float fy1) {
        return share(fx0, fx1, fy0, fy1, true);
    }

    private static float faceShare(float fx0, float fx1, float fy0, float fy1) {
        return share(fx0, fx1, fy0, fy1, false);
    }

    private static float share(float fx0, float fx1, float fy0, float fy1, boolean dark) {
        if (!found) {
            return 0;
        }
        int count = 0, hits = 0;
        for (int j = top + (int) ((bottom - top) * fy0); j < top + (int) ((bottom - top) * fy1); j++) {
            for (int i = left + (int) ((right - left) * fx0); i < left + (int) ((right - left) * fx1); i++) {
                int v = y(i, j);
                count++;
                if (dark ? v < mean - 60 : Math.abs(v - border) > 40) {
                    hits++;
                }
            }
        }
        return count == 0 ? 0 : (float) hits / count;
    }

    //眼部区域中暗点的中心
    private static float[] darkCenter(float fx0, float fx1) {
        long count = 0, sx = 0, sy = 0;
        for (int j = top + (int) ((bottom - top) * 0.25f); j < top + (int) ((bottom - top) * 0.5f); j++) {
            for (int i = left + (int) ((right - left) * fx0); i < left + (int) ((right - left) * fx1); i++) {
                if (y(i, j) < mean - 60) {
                    count++;
                    sx += i;
                    sy += j;
                }
            }
        }
        return count == 0 ? null : new float[]{(float) sx / count, (float) sy / count};
    }
}
