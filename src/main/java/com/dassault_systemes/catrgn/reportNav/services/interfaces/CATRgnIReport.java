package com.dassault_systemes.catrgn.reportNav.services.interfaces;

import java.util.List;

import matrix.util.MatrixException;

/**
 * A report: its report model, its output format (the report template), the input objects of its
 * parameters, its product configuration, its generated document and its report data.
 */
public interface CATRgnIReport {

    /** The state of the last generation, as kept on the report data. */
    record GenerationStatus(Status status, String generationMessage) {

        public enum Status {
            None, Created, Submitted, Running, Succeeded, Failed, NeedPostEdition, NeedPostEditionAndWithChanges
        }
    }

    enum ReportStatus {
        UpToDate, NotUpToDate, IncompatibleParameters
    }

    String getId();

    String getName();

    /** The name of the generated file, less its extension. */
    String getFileName();

    String getModelId();

    CATRgnIReportTemplate getTemplate() throws MatrixException;

    /** The output format's id, name and title. */
    String getTemplateId();

    String getTemplateName();

    String getTemplateTitle();

    int getNumberOfParameters();

    String getParameterName(int index);

    List<String> getParameterValues(int index);

    String getConfigurationId();

    String getGeneratedDocumentId();

    String getReportDataId();

    GenerationStatus getGenerationStatus() throws MatrixException;

    ReportStatus getReportStatus() throws MatrixException;
}
