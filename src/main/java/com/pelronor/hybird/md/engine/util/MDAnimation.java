/*
 * Turns a WindowAnimation description into an Android view Animation for a window transition, and
 * turns a FrameAnimation into a scale/translate set. The description carries a type, a direction
 * subType, a duration and a style code. createWindowAnimation is the public entry: it screens out
 * null, empty and "none" types, replaces a non-positive duration with 300 ms on the passed object
 * itself, then dispatches by style code to one of four private builders (open-enter, open-exit,
 * close-enter, close-exit). Each builder returns a fade from makeFadeAnimation, a single
 * TranslateAnimation measured in multiples of the view's own size inside a linear AnimationSet, or
 * the do-nothing animation from createNoAnimation for any unmatched type or direction.
 */
package com.pelronor.hybird.md.engine.util;

import android.text.TextUtils;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.pelronor.hybird.md.engine.entity.FrameAnimation;
import com.pelronor.hybird.md.engine.entity.MDPoint;
import com.pelronor.hybird.md.engine.entity.WindowAnimation;

public class MDAnimation {
    /**
     * Style codes read by createWindowAnimation's switch; only 1 to 4 are matched there, so the
     * fade codes 5 and 6 fall to the default branch and give no animation.
     */
    public static final int ANIM_STYLE_OPEN_ENTER = 1;
    public static final int ANIM_STYLE_OPEN_EXIT = 2;
    public static final int ANIM_STYLE_CLOSE_ENTER = 3;
    public static final int ANIM_STYLE_CLOSE_EXIT = 4;
    public static final int ANIM_STYLE_FADE_ENTER = 5;
    public static final int ANIM_STYLE_FADE_EXIT = 6;
    /**
     * Type and direction values; the builders compare against the same literal strings, so
     * changing a constant here alone does not change what they match.
     */
    public static final String PUSH = "push";
    public static final String FADE = "fade";
    public static final String MOVEIN = "movein";
    public static final String NONE = "none";
    public static final int INTERPOLATOR_LINEAR = 1;
    /** 标准的动画时间 */
    public final static long DEFALUT_DURATION = 300L;
    public static final long DEFAULT_NONEDURATION = 10L;
    public static final String DERECTION_RIGHT = "from_right";
    public static final String DERECTION_LEFT = "from_left";
    public static final String DERECTION_TOP = "from_top";
    public static final String DERECTION_BOTTOM = "from_bottom";
    /**
     * Shared interpolator instances used by makeFadeAnimation; a larger factor makes the slow-down
     * toward the end (or the speed-up from the start) stronger.
     */
    final static Interpolator DECELERATE_QUINT = new DecelerateInterpolator(2.5f);
    final static Interpolator DECELERATE_CUBIC = new DecelerateInterpolator(1.5f);
    final static Interpolator ACCELERATE_QUINT = new AccelerateInterpolator(2.5f);
    final static Interpolator ACCELERATE_CUBIC = new AccelerateInterpolator(1.5f);
    public static WindowAnimation currentWindowAnimation = null;

    public MDAnimation() {
    }

    /**
     * Slide-in from the right over 300 ms; no style code is set here, so callers must set one that
     * createWindowAnimation's switch matches before any motion results.
     */
    public static WindowAnimation createDefaultAnimation() {
        WindowAnimation animation = new WindowAnimation();
        animation.setSubType("from_right");
        animation.setType("push");
        animation.setDuration(DEFALUT_DURATION);
        return animation;
    }

    /**
     * Animation for the window being opened: push and movein both slide it in from the subType
     * side to its resting place, while fade shrinks it from 112.5% to full size as it fades in.
     * Offsets are fractions of the view's own width or height, so from_right starts at 1.0 (one
     * full width to the right, off-screen) and ends at 0. A null subType throws
     * NullPointerException; an unknown one yields createNoAnimation.
     */
    private static Animation createOpenEnterAnimation(WindowAnimation windowAnimation) {
        String type = windowAnimation.getType();
        // Built with true so the children follow the interpolator set on the set below, not their
        // own.
        AnimationSet set = new AnimationSet(true);
        Animation translate = null;
        if (!type.equals("push") && !type.equals("movein")) {
            if (type.equals("fade")) {
                return makeFadeAnimation(1.125F, 1.0F, 0.0F, 1.0F);
            }
        } else {
            String subType = windowAnimation.getSubType();
            if (subType.equals("from_right")) {
                translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F);
            } else if (subType.equals("from_left")) {
                translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F);
            } else if (subType.equals("from_top")) {
                translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, -1.0F, Animation.RELATIVE_TO_SELF, 0.0F);
            } else if (subType.equals("from_bottom")) {
                translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 1.0F, Animation.RELATIVE_TO_SELF, 0.0F);
            }
        }

        if (translate == null) {
            return createNoAnimation();
        }
        // Duration goes on the child; e.g. a 300 ms push from_right on a 1080 px wide view moves
        // it from x offset 1080 to 0, about 3.6 px per ms under the linear interpolator.
        translate.setDuration(windowAnimation.getDuration());
        set.setInterpolator(getInterpolator(INTERPOLATOR_LINEAR));
        set.addAnimation(translate);
        return set;
    }

    /**
     * Animation for the window being covered when another opens. Only push moves it, toward the
     * side opposite the new window's origin: from_right shifts it from 0 to -1.0 width, so it
     * leaves to the left as the new one arrives from the right. Fade shrinks it to 97.5% while
     * fading it out; any type other than push, fade or movein gives createNoAnimation.
     */
    private static Animation createOpenExitAnimation(WindowAnimation windowAnimation) {
        String type = windowAnimation.getType();
        AnimationSet set = new AnimationSet(true);
        Animation translate;
        if (type.equals("push")) {
            String subType = windowAnimation.getSubType();
            if (subType.equals("from_right")) {
                translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, -1.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F);
            } else if (subType.equals("from_left")) {
                translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 1.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F);
            } else if (subType.equals("from_top")) {
                translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 1.0F);
            } else {
                translate = null;
                if (subType.equals("from_bottom")) {
                    translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, -1.0F);
                }
            }
        } else {
            if (type.equals("fade")) {
                return makeFadeAnimation(1.0F, 0.975F, 1.0F, 0.0F);
            }

            if (type.equals("movein")) {
                // All four offsets are 0, so nothing moves, but the animation still lasts
                // getDuration(), holding this window in place while the entering window moves in.
                translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F);
            } else {
                translate = null;
            }
        }

        if (translate == null) {
            return createNoAnimation();
        }
        translate.setDuration(windowAnimation.getDuration());
        set.setInterpolator(getInterpolator(INTERPOLATOR_LINEAR));
        set.addAnimation(translate);
        return set;
    }

    /**
     * Animation for the window revealed again when the top one closes; each push direction
     * reverses createOpenExitAnimation, e.g. from_right brings it back from -1.0 width to 0.
     * movein holds it still for the duration, and fade scales it from 97.5% back to 100% while
     * fading in.
     */
    private static Animation createCloseEnterAnimation(WindowAnimation windowAnimation) {
        String type = windowAnimation.getType();
        AnimationSet set = new AnimationSet(true);
        Animation translate;
        if (type.equals("push")) {
            String subType = windowAnimation.getSubType();
            if (subType.equals("from_right")) {
                translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F);
            } else if (subType.equals("from_left")) {
                translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F);
            } else if (subType.equals("from_top")) {
                translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 1.0F, Animation.RELATIVE_TO_SELF, 0.0F);
            } else {
                translate = null;
                if (subType.equals("from_bottom")) {
                    translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, -1.0F, Animation.RELATIVE_TO_SELF, 0.0F);
                }
            }
        } else {
            if (type.equals("fade")) {
                return makeFadeAnimation(0.975F, 1.0F, 0.0F, 1.0F);
            }

            if (type.equals("movein")) {
                translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F);
            } else {
                translate = null;
            }
        }

        if (translate == null) {
            return createNoAnimation();
        }
        translate.setDuration(windowAnimation.getDuration());
        set.setInterpolator(getInterpolator(INTERPOLATOR_LINEAR));
        set.addAnimation(translate);
        return set;
    }

    /**
     * Animation for the window being closed: push and movein both send it back out toward the side
     * it came from, reversing createOpenEnterAnimation, e.g. from_bottom moves it from 0 down to
     * 1.0 of its height. Fade grows it to 107.5% while fading it out. An unknown type or subType
     * gives createNoAnimation.
     */
    private static Animation createCloseExitAnimation(WindowAnimation windowAnimation) {
        String type = windowAnimation.getType();
        AnimationSet set = new AnimationSet(true);
        Animation translate = null;
        if (!type.equals("push") && !type.equals("movein")) {
            if (type.equals("fade")) {
                return makeFadeAnimation(1.0F, 1.075F, 1.0F, 0.0F);
            }
        } else {
            String subType = windowAnimation.getSubType();
            if (subType.equals("from_right")) {
                translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 1.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F);
            } else if (subType.equals("from_left")) {
                translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, -1.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F);
            } else if (subType.equals("from_top")) {
                translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, -1.0F);
            } else if (subType.equals("from_bottom")) {
                translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 1.0F);
            }
        }

        if (translate == null) {
            return createNoAnimation();
        }
        translate.setDuration(windowAnimation.getDuration());
        set.setInterpolator(getInterpolator(INTERPOLATOR_LINEAR));
        set.addAnimation(translate);
        return set;
    }

    /**
     * Alpha from 1 to 1 leaves the view fully opaque and unmoved; as the fallback for every case
     * no builder handles, it means callers always receive a non-null Animation.
     */
    public static Animation createNoAnimation() {
        return new AlphaAnimation(1.0F, 1.0F);
    }

    /**
     * Ignores style and always returns a new LinearInterpolator, so all four window-transition
     * builders run their translations at constant speed.
     */
    private static Interpolator getInterpolator(int style) {
        return new LinearInterpolator();
    }

    /**
     * Fade transition: a scale around the view's centre (pivot 0.5, 0.5 of its own size) plus an
     * alpha change. The set is built with false so each child keeps its own interpolator:
     * decelerate 2.5 for scale and 1.5 for alpha. Both run for the fixed 300 ms, so the
     * WindowAnimation duration has no effect on fades; e.g. makeFadeAnimation(1.125, 1, 0, 1) goes
     * from 112.5% and transparent to full size and opaque.
     */
    private static Animation makeFadeAnimation(float fromScale, float toScale, float fromAlpha, float toAlpha) {
        AnimationSet set = new AnimationSet(false);
        Animation scale = new ScaleAnimation(fromScale, toScale, fromScale, toScale, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        scale.setInterpolator(DECELERATE_QUINT);
        scale.setDuration(DEFALUT_DURATION);
        set.addAnimation(scale);
        Animation alpha = new AlphaAnimation(fromAlpha, toAlpha);
        alpha.setInterpolator(DECELERATE_CUBIC);
        alpha.setDuration(DEFALUT_DURATION);
        set.addAnimation(alpha);
        return set;
    }

    /**
     * Builds an animation from a FrameAnimation: a negative duration is clamped to 0, the set's
     * shared interpolator comes from getInterpolator(curve), and repeatCount is passed to the set.
     * Scale runs from 0 to the given x/y factors around the default pivot at the top-left corner.
     * Translation moves from 0 to point.x/point.y in absolute pixels. Either part is skipped when
     * its point is null, leaving an empty set if both are.
     */
    public static Animation makeFrameAnimation(FrameAnimation frameAnimation) {
        AnimationSet set = new AnimationSet(true);
        if (frameAnimation.duration < 0L) {
            set.setDuration(0L);
        } else {
            set.setDuration(frameAnimation.duration);
        }

        set.setInterpolator(getInterpolator(frameAnimation.curve));
        set.setRepeatCount(frameAnimation.repeatCount);
        MDPoint point;
        Animation child;
        if (frameAnimation.scale != null) {
            point = frameAnimation.scale;
            child = new ScaleAnimation(0.0F, point.x, 0.0F, point.y);
            set.addAnimation(child);
        }

        if (frameAnimation.translation != null) {
            point = frameAnimation.translation;
            child = new TranslateAnimation(0.0F, point.x, 0.0F, point.y);
            set.addAnimation(child);
        }

        return set;
    }

    /**
     * Maps a curve name to an interpolator: easein accelerates, easeinout and easeout both
     * decelerate, and linear or any other name gives constant speed. A null curve throws
     * NullPointerException from equals.
     */
    private static Interpolator getInterpolator(String curve) {
        Interpolator interpolator;
        if (curve.equals("easein")) {
            interpolator = new AccelerateInterpolator();
        } else if (curve.equals("easeinout")) {
            interpolator = new DecelerateInterpolator();
        } else if (curve.equals("easeout")) {
            interpolator = new DecelerateInterpolator();
        } else if (curve.equals("linear")) {
            interpolator = new LinearInterpolator();
        } else {
            interpolator = new LinearInterpolator();
        }

        return interpolator;
    }

    /**
     * Returns a no-op animation for a null WindowAnimation, a null or empty type, or type none,
     * before touching the duration. Otherwise a duration of 0 or less is replaced by 300 ms on the
     * caller's own object, so the change persists after the call.
     */
    public static Animation createWindowAnimation(WindowAnimation windowAnimation) {
        if (windowAnimation != null && !TextUtils.isEmpty(windowAnimation.getType())) {
            if (windowAnimation.getType().equals("none")) {
                return createNoAnimation();
            }

            if (windowAnimation.getDuration() <= 0L) {
                windowAnimation.setDuration(DEFALUT_DURATION);
            }

            // Example: style 2 with type push and from_left goes to createOpenExitAnimation, which
            // slides the current window right from 0 to 1.0 of its width.
            switch (windowAnimation.getAnimationStyle()) {
                case ANIM_STYLE_OPEN_ENTER:
                    return createOpenEnterAnimation(windowAnimation);
                case ANIM_STYLE_OPEN_EXIT:
                    return createOpenExitAnimation(windowAnimation);
                case ANIM_STYLE_CLOSE_ENTER:
                    return createCloseEnterAnimation(windowAnimation);
                case ANIM_STYLE_CLOSE_EXIT:
                    return createCloseExitAnimation(windowAnimation);
                default:
                    return createNoAnimation();
            }
        } else {
            return createNoAnimation();
        }
    }
}
