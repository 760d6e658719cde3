// Host stand-in: the platform's HTML encoding for table cells.
package com.matrixone.apps.framework.ui;

import com.matrixone.apps.domain.util.FrameworkException;

import matrix.db.Context;

public final class UIRTEUtil {

    private UIRTEUtil() {
    }

    public static String htmlEncode(Context context, String value) throws FrameworkException {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
