/*
 * Converts dp to whole pixels, rounded to nearest. For example, 10 dp at density 2.625 gives 26.
 */
package com.gardelia.tools;

import android.content.Context;

/** Screen unit conversions. */
public final class DisplayUtils {
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
