/*
 * Maps an integer action code to a Chinese guidance prompt for face capture, such as asking the
 * user to face the camera, blink or fix the lighting. The single static method needs no instance
 * or setup: callers pass a code and show the returned text.
 */
package hc.mhis.paic.com.essclibrary.common;

/**
 * 引导动作说明
 *
 */

public class Tips {

    public static String getDescription(int actionType) {
        // Starting from an empty string means any code without a case, such as 1002, 1003 or 1015,
        // returns "" rather than null.
        String string = "";
        switch (actionType) {
            case 1001:
                string = "人脸检测中";
                break;
            // Codes 1004 through 1007 and 1016 all return the same face-the-camera prompt, so the
            // text alone cannot tell them apart.
            case 1004:
                string = "请正对摄像头";
                break;
            case 1005:
                string = "请正对摄像头";
                break;
            case 1006:
                string = "请正对摄像头";
                break;
            case 1007:
                string = "请正对摄像头";
                break;
            case 1008:
                string = "请稍微低头";
                break;
            case 1009:
                string = "请稍微抬头";
                break;
            case 1010:
                string = "光线太暗,请调整";
                break;
            case 1011:
                string = "光线太亮,请调整";
                break;
            case 1012:
                string = "图像模糊,请调整";
                break;
            case 1013:
                string = "手机拿远一点";
                break;
            case 1014:
                string = "手机拿近一点";
                break;
            case 1016:
                string = "请正对摄像头";
                break;
            case 1017:
                string = "请保持单人脸";
                break;
            case 1018:
                string = "请进行真人采集";
                break;
            case 2000:
                string = "请缓慢眨眼";
                break;
            case 2010:
                string = "请缓慢张嘴";
                break;
            case 2020:
                string = "请缓慢摇头";
                break;
            case 2030:
                string = "向右缓慢转头";
                break;
            case 2040:
                string = "向左缓慢转头";
                break;
            default:
                break;
        }
        return string;
    }
}
