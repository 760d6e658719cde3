/*
 * Checks the CATRgnReport list methods, which must throw for alice, along with the
 * CATRgnReportServices queries behind them. It also checks the table column methods, reading one
 * row's cell at a time, on the RunExample.populate objects plus a report of bob's. The column
 * tests show how a cell's links, icons and texts follow the objects' attributes, files, locks and
 * access rights.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dassault_systemes.catrgn.reportNav.services.CATRgnReportServices;
import com.matrixone.apps.domain.util.MapList;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import matrix.db.Context;
import matrix.db.Store;
import matrix.util.MatrixException;

class ReportTablesTest {

    private final Context context = new Context(new Store(), "alice", "Engineering", Locale.ENGLISH);
    private final Map<String, String> ids = RunExample.populate(context);
    /** Bob's, in another project. */
    private final Store.BusObject bobs = context.getStore().create("RGNReport", "Bob report", "bob", "Manufacturing");

    private String cell(String column, String[] table) throws Exception {
        // Gives the cell of the table's first row, since the packed table is the argument of both
        // the constructor and the method.
        return (String) ((Vector<?>) RunExample.run(context, "CATRgnReport", table, column, table)).get(0);
    }

    private String cell(String column, String id) throws Exception {
        return cell(column, RunExample.table(id));
    }

    private void assertListRefused(String list) {
        assertThrows(MatrixException.class, () -> RunExample.run(context, "CATRgnReport", new String[0], list, new String[0]));
    }

    private static List<Object> ids(MapList rows) {
        // Keeps row order, so the assertions below also fix the order of each list.
        return rows.stream().<Object>map(row -> row.get("id")).toList();
    }

    @Test
    void reportLists() {
        assertListRefused("getReports");
        // All reports include bob's, and the owned ones are alice's two. The project query run as
        // bob gives his report alone.
        assertEquals(List.of(ids.get("wheelReport"), ids.get("axleReport"), bobs.id), ids(CATRgnReportServices.getAllReportIds(context)));
        assertEquals(List.of(ids.get("wheelReport"), ids.get("axleReport")), ids(CATRgnReportServices.getOwnedReportIds(context)));
        Context bob = new Context(context.getStore(), "bob", "Manufacturing", Locale.ENGLISH);
        assertEquals(List.of(bobs.id), ids(CATRgnReportServices.getProjectReportIds(bob)));
    }

    @Test
    void reportModelLists() {
        assertListRefused("getOwnedReportModels");
        // The project template query returns the report model, not the output format.
        assertEquals(List.of(ids.get("model")), ids(CATRgnReportServices.getProjectTemplateIds(context)));
    }

    @Test
    void reportTemplateLists() {
        assertListRefused("getProjectReportTemplates");
        // Each owned output format row carries its id twice, as id and as reportTemplateId,
        // together with its name and Title.
        assertEquals(List.of(Map.of("id", ids.get("format"), "reportTemplateId", ids.get("format"),
                "reportTemplateName", "Parts sheet", "reportTemplateTitle", "Parts sheet")),
                CATRgnReportServices.getOwnedOutputFormatIds(context));
    }

    @Test
    void reportActionsBeforeGeneration() throws Exception {
        String cell = cell("getReportActions", ids.get("wheelReport"));
        // Before any generation the icon is the not-up-to-date one, and its alt text has no report
        // name after it.
        assertTrue(cell.contains("iconStatusResequenced.gif\" alt=\"Not up to date \">"), cell);
        assertTrue(cell.contains("Output format: Parts sheet") && cell.contains("Wheel <i>(Part)</i>")
                && cell.contains("Product configuration: PC-001 <i>Standard</i>"), cell);
    }

    @Test
    void reportStatusesAndIcons() throws Exception {
        // axleReport's inputs don't fit the model, so its cell shows the error icon.
        assertTrue(cell("getReportActions", ids.get("axleReport")).contains("iconStatusError.gif"));
        RunExample.generate(context, ids.get("wheelReport"));
        // After a run the icon is the complete one. Rewriting RGNInputs in the store, here by
        // swapping the two parts, turns it back to not up to date without a new run.
        assertTrue(cell("getReportActions", ids.get("wheelReport")).contains("iconStatusComplete.gif\" alt=\"Up to date Wheel report\">"));
        context.getStore().objects.get(ids.get("wheelReport")).attributes.put("RGNInputs",
                "Root part=" + ids.get("axle") + ";Second part=" + ids.get("wheel"));
        assertTrue(cell("getReportActions", ids.get("wheelReport")).contains("iconStatusResequenced.gif\" alt=\"Not up to date Wheel report\">"));
    }

    @Test
    void reportActionsFallBackOnTheFileNamedAfterTheReport() throws Exception {
        RunExample.generate(context, ids.get("wheelReport"));
        // With RGNFileName changed after the run, the cell marks the report not up to date but
        // still offers a download of the file named after the report.
        context.getStore().objects.get(ids.get("wheelReport")).attributes.put("RGNFileName", "Sheet");
        String cell = cell("getReportActions", ids.get("wheelReport"));
        assertTrue(cell.contains("iconStatusResequenced.gif") && cell.contains("'download','Wheel report.docx'"), cell);
    }

    @Test
    void reportActionsOfUnreachableReportsAndConfigurations() throws Exception {
        // An id missing from the store gives a cell of two non-breaking spaces, not an exception.
        assertEquals("&#160;&#160;", cell("getReportActions", "999"));
        // A product configuration id that cannot be reached gives a message in the cell that names
        // that id.
        context.getStore().objects.get(ids.get("wheelReport")).attributes.put("RGNProductConfiguration", "999");
        assertTrue(cell("getReportActions", ids.get("wheelReport")).contains("The product configuration 999 can not be reached"));
    }

    @Test
    void documentActionsFollowAccessAndLocks() throws Exception {
        Store.BusObject format = context.getStore().objects.get(ids.get("format"));
        String cell = cell("getDocumentActions", ids.get("format"));
        // The format holds parts.docx unlocked and has checkout access, so download and checkout
        // are offered while check-in and append are not.
        assertTrue(cell.contains("'download','parts.docx'") && cell.contains("'checkout','parts.docx'"), cell);
        assertFalse(cell.contains("iconActionCheckIn.gif") || cell.contains("iconActionAppend.gif"), cell);

        // With the file locked by alice herself, the cell gets the pre-check-in link and icon, and
        // checkout is withdrawn.
        format.files.get(0).locked = true;
        format.files.get(0).locker = "alice";
        cell = cell("getDocumentActions", ids.get("format"));
        assertTrue(cell.contains("emxCommonDocumentPreCheckin.jsp?objectId=" + format.id) && cell.contains("iconActionCheckIn.gif"), cell);
        assertFalse(cell.contains("'checkout'"), cell);

        // The locker stays alice although the file is now unlocked. Without checkout access the
        // download icon goes and the append icon shows.
        format.files.get(0).locked = false;
        format.access.remove("checkout");
        cell = cell("getDocumentActions", ids.get("format"));
        assertTrue(cell.contains("iconActionAppend.gif") && !cell.contains("iconActionDownload.gif"), cell);
    }

    @Test
    void reportModelOfEachReport() throws Exception {
        String cell = cell("getReportModelID", ids.get("wheelReport"));
        assertTrue(cell.contains("Modeller.jsp?objectId=" + ids.get("model")) && cell.contains("Second part <i>(Part)</i>"), cell);
        // bob's report has no RGNReportModel, so its cell holds the text Fill the report model.
        assertTrue(cell("getReportModelID", bobs.id).contains(">Fill the report model<div"));
    }

    @Test
    void reportTemplateFileOfEachRow() throws Exception {
        // The rows are those that getAllOutputFormatIds returns, as in RunExample's template
        // table, not rows built from ids alone.
        String cell = cell("getReportTemplateInfo", RunExample.table(CATRgnReportServices.getAllOutputFormatIds(context)));
        assertTrue(cell.contains("FilterFrameSize=1&amp;objectId=" + ids.get("format") + "\",700,600)") && cell.contains("/>Parts sheet</a>"), cell);
    }

    @Test
    void reportModelIcon() throws Exception {
        String cell = cell("getReportModelIcon", ids.get("model"));
        // A model's icon cell links to its modeller page and shows the Root part parameter with
        // its type.
        assertTrue(cell.contains("Modeller.jsp?objectId=" + ids.get("model")) && cell.contains("Root part <i>(Part)</i>"), cell);
    }
}
