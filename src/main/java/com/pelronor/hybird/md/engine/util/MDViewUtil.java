/*
 * Converts color and background strings into Android colors and drawables, and applies them as a
 * view's background.
 */
package com.pelronor.hybird.md.engine.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.io.InputStream;

public class MDViewUtil {
	/**
	 * 获取颜色
	 * 
	 * @param color
	 * @return
	 */
	public static int parseColor(String color) {
		try {
			if (!MDTextUtil.isEmpty(color)) {
				// Empty or unparseable input falls back to white; the literal transparent, with or
				// without a leading hash, maps to a fully transparent color.
				if (color.equals("transparent") || color.equals("#transparent")) {
					return Color.TRANSPARENT;
				} else {
					return Color.parseColor(color);
				}
			} else {
				return Color.WHITE;
			}
		} catch (Exception ex) {
			return Color.WHITE;
		}
	}

	/**
	 * 获取drawable
	 * 
	 * @param context
	 * @param background
	 * @return
	 */
	public static Drawable parseDrawable(Context context, String background) {
		Drawable d = null;
		try {
			InputStream inputstr = MDModlueUtil.getPathStream(background,
					context);
			d = Drawable.createFromStream(inputstr, null);
			if (inputstr != null) {
				inputstr.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return d;

	}

	/**
	 * Strings starting with # or equal to transparent are treated as colors. Anything else is a
	 * resource path loaded through MDModlueUtil.getPathStream, after the background color is
	 * cleared. Empty input leaves the background untouched.
	 */
	public static void setViewBackground(View v, String full_back) {
		if (!MDTextUtil.isEmpty(full_back)) {
			if (full_back.startsWith("#")
					|| full_back.equals("transparent")) {
				v.setBackgroundColor(MDViewUtil.parseColor(full_back));
			} else {
				v.setBackgroundColor(Color.TRANSPARENT);
				Drawable d = MDViewUtil.parseDrawable(v.getContext(), full_back);
				v.setBackgroundDrawable(d);
			}
		}
	}
}
