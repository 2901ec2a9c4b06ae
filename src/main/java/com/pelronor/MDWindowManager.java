/*
 * Keeps one process-wide list of registered MDActivity objects and, for a window, answers a
 * WindowInfo wrapping it only when the window's activity is one of them; otherwise it answers
 * null.
 */
package com.pelronor;

import com.pelronor.hybird.md.engine.window.MDActivity;
import com.pelronor.hybird.md.engine.window.MDWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录各个activity，按窗口查找它所在的activity
 */
public class MDWindowManager {

    private static final MDWindowManager instance = new MDWindowManager();

    private final List<MDActivity> activities = new ArrayList<>();

    public static MDWindowManager getInstance() {
        return instance;
    }

    public void register(MDActivity activity) {
        // Duplicates are detected with equals, so registering the same activity twice keeps one
        // entry.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void unregister(MDActivity activity) {
        activities.remove(activity);
    }

    public WindowInfo findWindowInfo(MDWindow window) {
        for (MDActivity activity : activities) {
            // Activities are matched by identity, not equals; a null window never matches, so the
            // call answers null.
            if (window != null && window.getActivity() == activity) {
                return new WindowInfo(window);
            }
        }
        return null;
    }

    public static class WindowInfo {
        private final MDWindow window;

        WindowInfo(MDWindow window) {
            this.window = window;
        }

        public MDWindow getWindow() {
            return window;
        }
    }
}
