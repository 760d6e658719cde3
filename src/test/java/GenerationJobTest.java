/*
 * Runs report generation as the job runner does, through RunExample.generate, on the reports that
 * RunExample.populate creates. Each test checks what a run leaves behind: the generated document,
 * the job's status and progress, the report data's attributes, the user's notices and the report's
 * action cell. The last two tests cover a job aborted before the run and a job removed during it.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.matrixone.apps.domain.Job;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.db.Store;

class GenerationJobTest {

    /**
     * The message expected for axleReport, whose inputs name only Root part while the model
     * declares both Root part and Second part.
     */
    private static final String NOT_MATCHING = "The inputs do not match the parameters of the report model";

    private final Context context = new Context(new Store(), "alice", "Engineering", Locale.ENGLISH);
    /**
     * JUnit makes a new instance for each test, so every test starts from a freshly populated
     * store.
     */
    private final Map<String, String> ids = RunExample.populate(context);

    private Store.BusObject object(String id) {
        return context.getStore().objects.get(id);
    }

    /**
     * Follows the report's RGNReportData attribute to the object that holds its generation state.
     */
    private Store.BusObject reportData(String reportId) {
        return object(object(reportId).attributes.get("RGNReportData"));
    }

    private String reportActions(String reportId) throws Exception {
        String[] table = RunExample.table(reportId);
        // The packed one-row table goes to both the constructor and the method, and element 0 of
        // the returned Vector is that row's cell.
        return (String) ((Vector<?>) RunExample.run(context, "CATRgnReport", table, "getReportActions", table)).get(0);
    }

    @Test
    void generationSucceeds() throws Exception {
        Job job = RunExample.generate(context, ids.get("wheelReport"));
        Store.BusObject document = object(object(ids.get("wheelReport")).attributes.get("RGNGeneratedDocument"));
        assertEquals("Wheel report.docx", document.files.get(0).name);
        assertTrue(document.files.get(0).content.contains("Root part: Part P-001 Wheel"));
        assertEquals("Succeeded", object(job.getId()).attributes.get("Completion Status"));
        assertEquals("100", object(job.getId()).attributes.get("Progress Percent"));
        assertEquals("Succeeded", reportData(ids.get("wheelReport")).attributes.get("RGNGenerationStatus"));
        assertTrue(reportData(ids.get("wheelReport")).attributes.containsKey("RGNGenerationDuration"));
        assertTrue(context.getStore().notices.contains("alice: " + job.getName() + " Succeeded"));
        assertTrue(reportActions(ids.get("wheelReport")).contains("callCheckout('" + document.id + "','download','Wheel report.docx'"));
    }

    @Test
    void postEditionWithChanges() throws Exception {
        // The two arguments after the report id are passed on to generateReport. With "true" and
        // "TRUE", the status calls for post-edition with changes, and the cell links the
        // post-edition page with the report's name ending in .post.
        RunExample.generate(context, ids.get("wheelReport"), "true", "TRUE");
        assertEquals("NeedPostEditionAndWithChanges", reportData(ids.get("wheelReport")).attributes.get("RGNGenerationStatus"));
        String cell = reportActions(ids.get("wheelReport"));
        assertTrue(cell.contains("emxCATRgnReportPostEditionFS.jsp?reportId=" + ids.get("wheelReport"))
                && cell.contains("&amp;withChanges=true&amp;reportName=Wheel+report.post"), cell);

        // Run again with only "true", the same report data now reads NeedPostEdition, so each run
        // overwrites the previous status.
        RunExample.generate(context, ids.get("wheelReport"), "true");
        assertEquals("NeedPostEdition", reportData(ids.get("wheelReport")).attributes.get("RGNGenerationStatus"));
    }

    @Test
    void incompatibleInputsFail() throws Exception {
        Job job = RunExample.generate(context, ids.get("axleReport"));
        assertEquals("Failed", object(job.getId()).attributes.get("Completion Status"));
        assertEquals(NOT_MATCHING, reportData(ids.get("axleReport")).attributes.get("RGNGenerationMessage"));
        assertEquals("Failed", reportData(ids.get("axleReport")).attributes.get("RGNGenerationStatus"));
        assertTrue(reportActions(ids.get("axleReport")).contains("iconStatusError.gif\"></img>" + NOT_MATCHING + "</a>"));
    }

    @Test
    void anAskedAbortEndsTheJob() throws Exception {
        // The job is aborted before the program runs, and the run must then end it as Aborted
        // without attaching a generated document.
        Job job = Job.create(context, ids.get("wheelReport"));
        job.abort(context);
        RunExample.run(context, "CATRgnGenerationJob", JPO.packArgs(new HashMap<>(Map.of("Job ID", job.getId()))),
                "generateReport", new String[] { ids.get("wheelReport") });
        assertEquals("Aborted", object(job.getId()).attributes.get("Completion Status"));
        // This reads the store's map directly, so an unset attribute is null, where
        // DomainObject.getAttributeValue would give an empty string.
        assertNull(object(ids.get("wheelReport")).attributes.get("RGNGeneratedDocument"));
    }

    @Test
    void aRemovedJobIsNotFinished() throws Exception {
        Job job = Job.create(context, ids.get("axleReport"));
        // The program is built while the job still exists, and the job is removed afterwards,
        // before generateReport runs.
        CATRgnGenerationJob_mxJPO program = new CATRgnGenerationJob_mxJPO(context,
                JPO.packArgs(new HashMap<>(Map.of("Job ID", job.getId()))));
        job.remove(context);
        program.generateReport(context, new String[] { ids.get("axleReport") });
        // Without the job object, the failure message is still saved on the report data and held
        // as the activity of the program's own Job.
        assertEquals(NOT_MATCHING, reportData(ids.get("axleReport")).attributes.get("RGNGenerationMessage"));
        assertEquals(NOT_MATCHING, program.getJob().getCurrentActivity());
        assertTrue(context.getStore().notices.contains("alice: " + job.getName() + " Running"));
    }
}
