/*
 * Lists reports, report models and output formats through static queries. An instance, bound to
 * one Context and locale, loads a report, judges whether it is up to date and generates it.
 * getReportWithInputs builds the inner Report, which parses RGNInputs and reads the output
 * format's name and title once. generateReport writes a text file into the report's generated
 * document and records the duration, input signature and status on its data object, creating
 * either object on first need. getReportStatus compares that stored signature with the current
 * one.
 */
package com.dassault_systemes.catrgn.reportNav.services;

import com.dassault_systemes.catrgn.engine.report.generation.util.RGNUtil;
import com.dassault_systemes.catrgn.i18n.I18nUtil;
import com.dassault_systemes.catrgn.pervasive.server.Cache;
import com.dassault_systemes.catrgn.reportNav.services.interfaces.CATRgnIReport;
import com.dassault_systemes.catrgn.reportNav.services.interfaces.CATRgnIReport.GenerationStatus.Status;
import com.dassault_systemes.catrgn.reportNav.services.interfaces.CATRgnIReportTemplate;
import com.dassault_systemes.catrgn.reportNav.services.interfaces.CATRgnIReportTemplate.TemplateParameter;
import com.dassault_systemes.catrgn.services.util.misc.ReportDataServices;
import com.dassault_systemes.catrgn.services.util.nls.I18nServerContext;
import com.matrixone.apps.domain.DomainConstants;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.Job;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Reports, report models and output formats as business objects.
 * <ul>
 * <li>RGNReport: Title, RGNFileName (the generated file's name less its extension, else the report's
 * name), RGNReportModel, RGNOutputFormat, RGNProductConfiguration, RGNGeneratedDocument and RGNReportData
 * (object ids), RGNInputs ("parameter=oid,oid;parameter=oid").</li>
 * <li>RGNReportModel: Title, RGNParameters ("display=type:TYPE;display=relationship:RELATIONSHIP").</li>
 * <li>RGNOutputFormat, a kind of Document: Title, and its template file.</li>
 * <li>RGNReportData: RGNGenerationStatus, RGNGenerationMessage, RGNGenerationDuration (ms),
 * RGNGenerationInputs (what the report was last generated from), RGNGenerationActivity and
 * RGNGenerationPercent.</li>
 * </ul>
 */
public class CATRgnReportServices {

    public static final String TYPE_REPORT = "RGNReport";
    public static final String TYPE_REPORT_MODEL = "RGNReportModel";
    public static final String TYPE_OUTPUT_FORMAT = "RGNOutputFormat";
    public static final String TYPE_REPORT_DATA = "RGNReportData";
    public static final String TYPE_GENERATED_DOCUMENT = "Document";

    /** A report that is not there, or that the user can't see. */
    public static class UnreachableObjectException extends MatrixException {

        public UnreachableObjectException(String id, Throwable cause) {
            super("The object " + id + " can not be reached", cause);
        }
    }

    /**
     * Holds the locale given to the constructor, which may differ from the Context's.
     * generateReport translates its error text with it.
     */
    public final I18nServerContext i18nCtx;
    private final Context context;
    /** The background job that generates the report, found by initializeBackgroundRequestInfoFor. */
    private String backgroundJobId;

    public CATRgnReportServices(Context context) {
        // Passes the Context's own locale as a language tag, so both constructors agree when no
        // language is given.
        this(context, context.getLocale().toLanguageTag());
    }

    public CATRgnReportServices(Context context, String language) {
        this.context = context;
        // A malformed tag gives a locale with no language rather than an error.
        this.i18nCtx = new I18nServerContext(context, Locale.forLanguageTag(language));
    }

    public static MapList getAllReportIds(Context context) {
        // A null owner and project mean no filter, so this lists every report that findObjects
        // returns.
        return query(context, TYPE_REPORT, null, null);
    }

    public static MapList getOwnedReportIds(Context context) {
        return query(context, TYPE_REPORT, context.getUser(), null);
    }

    public static MapList getProjectReportIds(Context context) {
        return query(context, TYPE_REPORT, null, context.getProject());
    }

    public static MapList getAllTemplateIds(Context context) {
        return query(context, TYPE_REPORT_MODEL, null, null);
    }

    public static MapList getOwnedTemplateIds(Context context) {
        return query(context, TYPE_REPORT_MODEL, context.getUser(), null);
    }

    public static MapList getProjectTemplateIds(Context context) {
        return query(context, TYPE_REPORT_MODEL, null, context.getProject());
    }

    public static MapList getAllOutputFormatIds(Context context) {
        return query(context, TYPE_OUTPUT_FORMAT, null, null);
    }

    public static MapList getOwnedOutputFormatIds(Context context) {
        return query(context, TYPE_OUTPUT_FORMAT, context.getUser(), null);
    }

    public static MapList getProjectOutputFormatIds(Context context) {
        return query(context, TYPE_OUTPUT_FORMAT, null, context.getProject());
    }

    /** The objects of the type, of the owner and of the project where these are given. */
    private static MapList query(Context context, String type, String owner, String project) {
        MapList result = new MapList();
        // Owner and project are fetched only for the in-memory filter below. Name and title are
        // used only for output formats.
        StringList selects = selects(DomainConstants.SELECT_ID, DomainConstants.SELECT_OWNER, "project",
                DomainConstants.SELECT_NAME, "attribute[Title]");
        for (Map<?, ?> row : DomainObject.findObjects(context, type, selects)) {
            // The filter is an exact, case-sensitive string match on the owner and project values.
            if ((owner == null || owner.equals(row.get(DomainConstants.SELECT_OWNER)))
                    && (project == null || project.equals(row.get("project")))) {
                HashMap<String, String> ids = new HashMap<>();
                ids.put(DomainConstants.SELECT_ID, (String) row.get(DomainConstants.SELECT_ID));
                // Output formats get extra keys: their own id again as reportTemplateId, plus
                // their name and their title, with an empty title mapped to null. Other types
                // carry only their id.
                if (TYPE_OUTPUT_FORMAT.equals(type)) {
                    ids.put("reportTemplateId", (String) row.get(DomainConstants.SELECT_ID));
                    ids.put("reportTemplateName", (String) row.get(DomainConstants.SELECT_NAME));
                    ids.put("reportTemplateTitle", emptyToNull((String) row.get("attribute[Title]")));
                }
                result.add(ids);
            }
        }
        return result;
    }

    public CATRgnIReport getReportWithInputs(String reportId) throws MatrixException {
        DomainObject report;
        try {
            // Only a FrameworkException from newInstance becomes UnreachableObjectException.
            // Failures while reading the name or attributes propagate unchanged.
            report = DomainObject.newInstance(context, reportId);
        } catch (FrameworkException e) {
            throw new UnreachableObjectException(reportId, e);
        }
        // The Report constructor parses the inputs and reads the output format, so building one
        // costs database reads and may throw.
        return new Report(reportId, report.getName(), report.getAttributeMap(context, true));
    }

    /** Each report's generated document, or null. */
    public HashMap<String, String> getGeneratedDocumentOidsOfReportOids(String[] reportIds) {
        HashMap<String, String> documentIds = new HashMap<>();
        for (String reportId : reportIds) {
            String documentId = null;
            try {
                // An empty attribute becomes null, so callers see no document both for an unset
                // attribute and for an unreachable report.
                documentId = emptyToNull(DomainObject.newInstance(context, reportId).getAttributeValue(context,
                        "RGNGeneratedDocument"));
            } catch (FrameworkException e) {
                // an unreachable report has no document to show
            }
            // Every id gets an entry, even on failure. A repeated id keeps a single entry.
            documentIds.put(reportId, documentId);
        }
        return documentIds;
    }

    /** The file name with the extension of the output format's file. */
    public String getReportFileName(String templateId, String fileName) throws MatrixException {
        if (templateId == null) {
            return fileName;
        }
        // The file names are read from the output format object, and only the first one is used.
        StringList files = (StringList) DomainObject.getInfo(context, new String[] { templateId },
                selects(DomainConstants.SELECT_FILE_NAME)).get(0).get(DomainConstants.SELECT_FILE_NAME);
        String templateFile = files.isEmpty() ? "" : files.get(0);
        // Only the text from the last dot is appended: template file "Model.v2.docx" with fileName
        // "Report" gives "Report.docx". A template with no file, or with no dot in its file name,
        // leaves the name unchanged.
        int dot = templateFile.lastIndexOf('.');
        return dot < 0 ? fileName : fileName + templateFile.substring(dot);
    }

    public static CATRgnIReportTemplate getTemplateRepresentation(Context context, String modelId) throws MatrixException {
        DomainObject model = DomainObject.newInstance(context, modelId);
        List<TemplateParameter> parameters = new ArrayList<>();
        // Each entry must contain '=' and then ':'. "Part=type:Part;Spec=relationship:Spec Doc"
        // gives two parameters: Part of type Part, and Spec of relationship Spec Doc. Empty
        // segments, such as one after a trailing ';', are skipped.
        for (String parameter : split(model.getAttributeValue(context, "RGNParameters"), ";")) {
            String[] displayAndType = parameter.split("=", 2);
            String[] kindAndType = displayAndType[1].split(":", 2);
            parameters.add(new TemplateParameter(displayAndType[0], kindAndType[1], "relationship".equals(kindAndType[0])));
        }
        // Name and title are read once here, so the returned object does not see later changes to
        // the model.
        String name = model.getName();
        String title = model.getAttributeValue(context, DomainConstants.ATTRIBUTE_TITLE);
        TemplateParameter[] parameterArray = parameters.toArray(new TemplateParameter[0]);
        return new CATRgnIReportTemplate() {

            @Override
            public String getName() {
                return name;
            }

            @Override
            public String getTitle() {
                return title;
            }

            @Override
            public String getDisplay() {
                // An empty title falls back to the name.
                return title.isEmpty() ? name : title;
            }

            @Override
            public TemplateParameter[] getParameters() {
                return parameterArray;
            }
        };
    }

    /** The report's data object, created on first need. */
    public String getOrCreateReportDataObject(CATRgnIReport report) throws MatrixException {
        // Accepts only Report instances built by this class; any other CATRgnIReport fails the
        // cast with ClassCastException.
        Report reportObject = (Report) report;
        if (reportObject.reportDataId == null) {
            // The new data object takes the report's name. Its id is kept on the Report and
            // written to the report's RGNReportData attribute, so later loads of the report find
            // the same object.
            reportObject.reportDataId = DomainObject.createObject(context, TYPE_REPORT_DATA, report.getName()).getId();
            DomainObject.newInstance(context, report.getId()).setAttributeValue(context, "RGNReportData",
                    reportObject.reportDataId);
        }
        return reportObject.reportDataId;
    }

    /**
     * A background job is to generate the report: its data is cached for the job's status pushes, the
     * job's abort requests are followed, and the report is Running.
     */
    public void initializeBackgroundRequestInfoFor(String reportId) throws MatrixException {
        // Loads the report fresh from the database. A data object created here is still linked to
        // the report through its attribute, even though this Report is dropped.
        String reportDataId = getOrCreateReportDataObject(getReportWithInputs(reportId));
        // Maps the report id to its data object in the shared cache; a later call for the same
        // report replaces the entry.
        Cache.put(reportId, reportDataId);
        StringList selects = selects(DomainConstants.SELECT_ID, "current", "attribute[Arguments]");
        // Scans every Job object. A job matches when the first line of its Arguments is the report
        // id and its state is not Completed. If several match, the last one found wins; if none
        // match, any earlier value of the field is kept.
        for (Map<?, ?> job : DomainObject.findObjects(context, "Job", selects)) {
            if (((String) job.get("attribute[Arguments]")).split("\n")[0].equals(reportId)
                    && !"Completed".equals(job.get("current"))) {
                backgroundJobId = (String) job.get(DomainConstants.SELECT_ID);
            }
        }
        // The status is set to Running only after the job lookup, so a failure while finding jobs
        // leaves the status untouched.
        new ReportDataServices(context).saveReportDataAttribute(reportDataId, "RGNGenerationStatus", Status.Running.name());
    }

    /**
     * Writes the report's file into its generated document, made on first generation. The file is plain
     * text, which stands in for the office document that a renderer would make from the output format.
     */
    public void generateReport(CATRgnIReport report, boolean runPostEdition, boolean withChanges) throws Exception {
        long start = System.currentTimeMillis();
        Report reportObject = (Report) report;
        ReportDataServices reportData = new ReportDataServices(context);
        // The data object is obtained before the try, so an error while creating it propagates
        // without a Failed status.
        String reportDataId = getOrCreateReportDataObject(report);
        try {
            // Stops before any work once the job's abort was asked; the catch below then records
            // Failed.
            checkForAbort();
            // getReportStatus reads the model and the type of every input object, so this check
            // costs one read per input.
            if (report.getReportStatus() == CATRgnIReport.ReportStatus.IncompatibleParameters) {
                throw new IllegalArgumentException(I18nUtil.STR_NOT_MATCHING_INPUTS.get(i18nCtx));
            }
            String[] typeNameTitle = { "type", "name", "attribute[Title]" };
            // The content is the report name, then one line per parameter, such as "Part: Part P-1
            // Bolt Part P-2", then a line for the configuration if there is one. Because trailing
            // empty selects are dropped, an object without a title shows only its type and name.
            StringBuilder content = new StringBuilder(report.getName()).append('\n');
            for (int i = 0; i < report.getNumberOfParameters(); i++) {
                content.append(report.getParameterName(i)).append(':');
                for (String oid : report.getParameterValues(i)) {
                    content.append(' ').append(String.join(" ", RGNUtil.MqlPrintBusSelects(context, oid, typeNameTitle)));
                }
                content.append('\n');
            }
            if (report.getConfigurationId() != null) {
                content.append(String.join(" ", RGNUtil.MqlPrintBusSelects(context, report.getConfigurationId(),
                        typeNameTitle))).append('\n');
            }
            // The document is created once. Its id is saved on the report and on this Report, so a
            // later generation with the same Report reuses it.
            if (reportObject.generatedDocumentId == null) {
                DomainObject document = DomainObject.createObject(context, TYPE_GENERATED_DOCUMENT, report.getName());
                document.setAttributeValue(context, DomainConstants.ATTRIBUTE_TITLE, report.getName());
                DomainObject.newInstance(context, report.getId()).setAttributeValue(context, "RGNGeneratedDocument",
                        document.getId());
                reportObject.generatedDocumentId = document.getId();
            }
            // A second abort check, just before the check-in, after the content reads and the
            // document creation.
            checkForAbort();
            // The file is checked in under the report's file name with the output format's
            // extension, in the "generic" format.
            DomainObject.newInstance(context, reportObject.generatedDocumentId).checkinFile(context,
                    getReportFileName(report.getTemplateId(), report.getFileName()), "generic", content.toString());
            // The duration, in milliseconds, covers everything since start, including the status
            // check and the reads of the input objects.
            reportData.saveReportDataAttribute(reportDataId, "RGNGenerationDuration",
                    String.valueOf(System.currentTimeMillis() - start));
            // The signature is saved after the check-in, so getReportStatus reports UpToDate only
            // once a file was checked in from these inputs.
            reportData.saveReportDataAttribute(reportDataId, "RGNGenerationInputs", reportObject.inputsSignature());
            // When runPostEdition is false the status is Succeeded, whatever withChanges is. When
            // it is true, the status is NeedPostEditionAndWithChanges if withChanges is true, else
            // NeedPostEdition.
            Status status = !runPostEdition ? Status.Succeeded
                    : withChanges ? Status.NeedPostEditionAndWithChanges : Status.NeedPostEdition;
            reportData.saveReportDataAttribute(reportDataId, "RGNGenerationStatus", status.name());
        } catch (Exception e) {
            // Any failure, including an abort, sets Failed and rethrows the same exception. If
            // saving Failed itself throws, that exception replaces the original one.
            reportData.saveReportDataAttribute(reportDataId, "RGNGenerationStatus", Status.Failed.name());
            throw e;
        }
    }

    /** Throws a FrameworkException caused by an AbortedException once the job's abort was asked. */
    private void checkForAbort() throws FrameworkException {
        // With no job found by initializeBackgroundRequestInfoFor, this does nothing, so the
        // generation cannot be aborted.
        if (backgroundJobId != null) {
            Job.getInstance(context, backgroundJobId).checkForAbort(context);
        }
    }

    private static StringList selects(String... selects) {
        StringList list = new StringList();
        Collections.addAll(list, selects);
        return list;
    }

    private static List<String> split(String value, String separator) {
        // The separator is a regular expression, and empty parts are dropped, so "a;;b;" gives [a,
        // b]. Stream.toList returns an unmodifiable list.
        return Arrays.stream(value.split(separator)).filter(part -> !part.isEmpty()).toList();
    }

    private static String emptyToNull(String value) {
        // Treats null and "" alike, so an unset attribute reads as null throughout this class.
        return value == null || value.isEmpty() ? null : value;
    }

    /**
     * An inner class, so its lazy reads use the enclosing service's Context. Its attributes are
     * read once at construction, and the service updates the document and data ids as it creates
     * those objects.
     */
    private class Report implements CATRgnIReport {

        private final String id;
        private final String name;
        private final Map<String, String> attributes;
        private final String templateName;
        private final String templateTitle;
        private final List<String> parameterNames = new ArrayList<>();
        private final List<List<String>> parameterValues = new ArrayList<>();
        private String generatedDocumentId;
        private String reportDataId;

        Report(String id, String name, Map<String, String> attributes) throws MatrixException {
            this.id = id;
            this.name = name;
            this.attributes = attributes;
            this.generatedDocumentId = attribute("RGNGeneratedDocument");
            this.reportDataId = attribute("RGNReportData");
            // RGNInputs "Part=o1,o2;Spec=" gives the parameter Part with [o1, o2] and the
            // parameter Spec with no values. An entry without '=' also gets no values.
            for (String parameter : split(attributes.getOrDefault("RGNInputs", ""), ";")) {
                String[] nameAndValues = parameter.split("=", 2);
                parameterNames.add(nameAndValues[0]);
                parameterValues.add(split(nameAndValues.length > 1 ? nameAndValues[1] : "", ","));
            }
            // The output format's name and title are read once here. The title is null when empty,
            // because MqlPrintBusSelects drops trailing empty values.
            if (getTemplateId() == null) {
                templateName = null;
                templateTitle = null;
            } else {
                String[] nameTitle = RGNUtil.MqlPrintBusSelects(context, getTemplateId(),
                        new String[] { DomainConstants.SELECT_NAME, "attribute[Title]" });
                templateName = nameTitle[0];
                templateTitle = nameTitle.length > 1 ? nameTitle[1] : null;
            }
        }

        private String attribute(String attributeName) {
            return emptyToNull(attributes.get(attributeName));
        }

        /** What a generation is made from; it changes when the report changes. */
        String inputsSignature() {
            // The signature joins the model, the output format, the raw RGNInputs text and the
            // configuration, with a missing id shown as "null", for example "m1|t1|Part=o1|null".
            // Reordering the same inputs changes it.
            return String.join("|", String.valueOf(getModelId()), String.valueOf(getTemplateId()),
                    attributes.getOrDefault("RGNInputs", ""), String.valueOf(getConfigurationId()));
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getFileName() {
            // An unset or empty RGNFileName falls back to the report's name.
            String fileName = attribute("RGNFileName");
            return fileName != null ? fileName : name;
        }

        @Override
        public String getModelId() {
            return attribute("RGNReportModel");
        }

        @Override
        public CATRgnIReportTemplate getTemplate() throws MatrixException {
            // Reads the model again on every call instead of keeping it.
            return getTemplateRepresentation(context, getModelId());
        }

        @Override
        public String getTemplateId() {
            return attribute("RGNOutputFormat");
        }

        @Override
        public String getTemplateName() {
            return templateName;
        }

        @Override
        public String getTemplateTitle() {
            return templateTitle;
        }

        @Override
        public int getNumberOfParameters() {
            return parameterNames.size();
        }

        @Override
        public String getParameterName(int index) {
            return parameterNames.get(index);
        }

        @Override
        public List<String> getParameterValues(int index) {
            return parameterValues.get(index);
        }

        @Override
        public String getConfigurationId() {
            return attribute("RGNProductConfiguration");
        }

        @Override
        public String getGeneratedDocumentId() {
            return generatedDocumentId;
        }

        @Override
        public String getReportDataId() {
            return reportDataId;
        }

        @Override
        public GenerationStatus getGenerationStatus() throws MatrixException {
            // With no data object, the status reads as None with an empty message.
            if (reportDataId == null) {
                return new GenerationStatus(Status.None, "");
            }
            DomainObject reportData = DomainObject.newInstance(context, reportDataId);
            String status = reportData.getAttributeValue(context, "RGNGenerationStatus");
            // An empty status reads as None. Any other text must be the name of a Status constant,
            // as written by generateReport, or valueOf throws IllegalArgumentException.
            return new GenerationStatus(status.isEmpty() ? Status.None : Status.valueOf(status),
                    reportData.getAttributeValue(context, "RGNGenerationMessage"));
        }

        /**
         * IncompatibleParameters when the inputs don't fit the model's parameters in count or type,
         * NotUpToDate when never generated or changed since, else UpToDate.
         */
        @Override
        public ReportStatus getReportStatus() throws MatrixException {
            // A report with no model is compared with zero parameters, so it fits only when it has
            // no inputs.
            TemplateParameter[] parameters = getModelId() == null ? new TemplateParameter[0] : getTemplate().getParameters();
            if (parameters.length != parameterNames.size()) {
                return ReportStatus.IncompatibleParameters;
            }
            // Each input's type must equal the parameter's type name exactly, so an object of a
            // subtype does not match. Relationship parameters are compared the same way.
            for (int i = 0; i < parameters.length; i++) {
                for (String oid : parameterValues.get(i)) {
                    try {
                        if (!parameters[i].getTypeSimpleName().equals(RGNUtil.MqlPrintBusSelects(context, oid,
                                new String[] { DomainConstants.SELECT_TYPE })[0])) {
                            return ReportStatus.IncompatibleParameters;
                        }
                    } catch (FrameworkException e) {
                        return ReportStatus.IncompatibleParameters;
                    }
                }
            }
            // Being up to date needs a generated document, a data object, and a stored signature
            // equal to the current one. Editing the inputs, model, output format or configuration
            // changes the signature.
            if (generatedDocumentId == null || reportDataId == null || !inputsSignature().equals(
                    DomainObject.newInstance(context, reportDataId).getAttributeValue(context, "RGNGenerationInputs"))) {
                return ReportStatus.NotUpToDate;
            }
            return ReportStatus.UpToDate;
        }
    }
}
