/*
 * Static helpers for the tooltip package: finding the Activity behind a Context, debug-only
 * logging, null-safe equality and a rectangle containment test with tolerance. The class is final
 * with a private constructor, so it cannot be instantiated.
 */
package com.meltevel.tonghang.widget.tooltip;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dalvolor.utils.Log;

final class Utils {
    private Utils() {
    }

    @Nullable
    static Activity getActivity(@Nullable Context context) {
        if (context == null) {
            return null;
        } else if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            // Wrappers are unwrapped through their base contexts until an Activity appears; an
            // application context or any other non-wrapper ends the search with null.
            return getActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    static void log(String tag, int logLevel, String msgFormat, Object... params) {
        // When the debug flag is off, nothing is logged and the message is never formatted.
        if (Log.isDebug) {
            switch (logLevel) {
                case android.util.Log.DEBUG:
                    android.util.Log.d(tag, String.format(msgFormat, params));
                    break;
                case android.util.Log.INFO:
                    android.util.Log.i(tag, String.format(msgFormat, params));
                    break;
                case android.util.Log.WARN:
                    android.util.Log.w(tag, String.format(msgFormat, params));
                    break;
                case android.util.Log.ERROR:
                    android.util.Log.e(tag, String.format(msgFormat, params));
                    break;
                case android.util.Log.VERBOSE:
                // VERBOSE and any unknown level both log at verbose.
                default:
                    android.util.Log.v(tag, String.format(msgFormat, params));
                    break;
            }
        }
    }

    static boolean equals(@Nullable Object a, @Nullable Object b) {
        // Two nulls count as equal; a null against a non-null does not.
        return (a == null) ? (b == null) : a.equals(b);
    }

    /**
     * Check if the parentRect contains the childRect with a given tolerance on each side.
     * Positive tolerance values shrink the child rect on each side, so the parentRect may be
     * slightly smaller than the childRect and still contain it.
     */
    static boolean rectContainsRectWithTolerance(@NonNull Rect parentRect,
                                                 @NonNull Rect childRect,
                                                 int tolerance) {
        // Example: parent (0,0,100,100), child (-2,-2,102,102) and tolerance 3 test the inner rect
        // (1,1,99,99), which fits, so the result is true.
        return parentRect.contains(childRect.left + tolerance, childRect.top + tolerance,
                childRect.right - tolerance, childRect.bottom - tolerance);
    }
}
