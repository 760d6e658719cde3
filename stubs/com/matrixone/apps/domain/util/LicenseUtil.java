// Host stand-in: the platform's licence check. No licence server stands behind it: it always refuses.
package com.matrixone.apps.domain.util;

import matrix.db.Context;

public final class LicenseUtil {

    private LicenseUtil() {
    }

    public static void checkLicense(Context context, String feature) throws FrameworkException {
        throw new FrameworkException("No licence for " + feature + " is granted to " + context.getUser());
    }
}
