/*
 * Fetches the select values of one business object as strings, in the order of the selects given,
 * for callers that read the result by position.
 */
package com.dassault_systemes.catrgn.engine.report.generation.util;

import com.matrixone.apps.domain.DomainObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

public final class RGNUtil {

    private RGNUtil() {
    }

    /**
     * The values of the selects on the object, with the trailing empty ones dropped.
     * 
     * @throws MatrixException when the object is not there
     */
    public static String[] MqlPrintBusSelects(Context context, String oid, String[] selects) throws MatrixException {
        StringList selectList = new StringList();
        Collections.addAll(selectList, selects);
        Map<?, ?> info = DomainObject.getInfo(context, new String[] { oid }, selectList).get(0);
        String[] values = new String[selects.length];
        int length = 0;
        for (int i = 0; i < selects.length; i++) {
            Object value = info.get(selects[i]);
            // A select missing from the result map becomes "", so it counts as empty in the
            // trimming below.
            values[i] = value == null ? "" : value.toString();
            if (!values[i].isEmpty()) {
                // length ends one past the last non-empty value: for type, name and title giving
                // "Part", "P-1" and "", length is 2 and the result is {"Part", "P-1"}. Callers
                // must check the length before reading a later index.
                length = i + 1;
            }
        }
        return Arrays.copyOf(values, length);
    }
}
