package com.dassault_systemes.catrgn.services.util.misc;

import com.dassault_systemes.catrgn.pervasive.server.Cache;
import com.matrixone.apps.domain.DomainObject;

import matrix.db.Context;
import matrix.util.MatrixException;

/** Writes on the report data object that holds a report's generation state. */
public class ReportDataServices {

    private final Context context;

    public ReportDataServices(Context context) {
        this.context = context;
    }

    public void saveReportDataAttribute(String reportDataId, String name, String value) throws MatrixException {
        DomainObject.newInstance(context, reportDataId).setAttributeValue(context, name, value);
    }

    /**
     * Saves a background generation's activity and percent on the data of the report, as cached when
     * its background request was initialized.
     */
    public void pushStatus(String reportId, String activity, String percent) throws Cache.CacheException {
        String reportDataId = Cache.get(reportId);
        try {
            saveReportDataAttribute(reportDataId, "RGNGenerationActivity", activity);
            saveReportDataAttribute(reportDataId, "RGNGenerationPercent", percent);
        } catch (MatrixException e) {
            throw new Cache.CacheException(e.getMessage(), e);
        }
    }
}
