// Host stand-in: the platform's rule for documents kept in a version control system.
package com.matrixone.apps.common;

import java.util.Map;

import matrix.db.Context;

public final class VCDocument {

    private VCDocument() {
    }

    public static boolean canVCCheckin(Context context, Map<?, ?> info) {
        return "TRUE".equalsIgnoreCase((String) info.get("interface.kindof[VC Document]"))
                && "TRUE".equals(info.get("current.access[checkin]"));
    }
}
