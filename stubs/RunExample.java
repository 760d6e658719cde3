// The start, on the host stand-in: it does the platform's part and no more. It fills the store with
// what users would have made, then calls the programs by name with packed arguments, as the platform's
// tables, commands and background job runner do, and prints what comes back.

import com.dassault_systemes.catrgn.reportNav.services.CATRgnReportServices;
import com.matrixone.apps.domain.Job;
import com.matrixone.apps.domain.util.MapList;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.db.Store;

public class RunExample {

    public static void main(String[] args) throws Exception {
        Context context = new Context(new Store(), "alice", "Engineering", Locale.ENGLISH);
        Map<String, String> ids = populate(context);
        for (String check : new String[] { "rgnAccessCheck", "rgnBackgrounModeCheck", "rgnInteractiveModeCheck" }) {
            print(check, context, "CATRgnReport", check, new String[0]);
        }
        for (String list : new String[] { "getReports", "getOwnedReports", "getProjectReports", "getReportModels",
                "getOwnedReportModels", "getProjectReportModels", "getReportTemplates", "getOwnedReportTemplates",
                "getProjectReportTemplates" }) {
            print(list, context, "CATRgnReport", list, new String[0]);
        }
        // A try begins behind the licence check: the queries that the lists return when it passes.
        for (String query : new String[] { "getAllReportIds", "getOwnedReportIds", "getProjectReportIds",
                "getAllTemplateIds", "getOwnedTemplateIds", "getProjectTemplateIds", "getAllOutputFormatIds",
                "getOwnedOutputFormatIds", "getProjectOutputFormatIds" }) {
            System.out.println("== behind the licence check: " + query + "\n"
                    + CATRgnReportServices.class.getMethod(query, Context.class).invoke(null, context));
        }
        String[] reports = table(ids.get("wheelReport"), ids.get("axleReport"));
        for (String column : new String[] { "getReportActions", "getReportModelID", "getReportTemplateInfo" }) {
            print(column + " (reports)", context, "CATRgnReport", column, reports);
        }
        print("getReportModelIcon (models)", context, "CATRgnReport", "getReportModelIcon", table(ids.get("model")));
        // The template table's rows are those of its list.
        String[] templates = table(CATRgnReportServices.getAllOutputFormatIds(context));
        print("getReportTemplateInfo (templates)", context, "CATRgnReport", "getReportTemplateInfo", templates);
        print("getDocumentActions (templates)", context, "CATRgnReport", "getDocumentActions", templates);

        System.out.println("== a background job generates the wheel report");
        Job job = generate(context, ids.get("wheelReport"));
        Store.BusObject jobObject = context.getStore().objects.get(job.getId());
        System.out.println(jobObject.current + " " + jobObject.attributes + "\n" + context.getStore().notices);
        print("getReportActions (wheel report)", context, "CATRgnReport", "getReportActions", table(ids.get("wheelReport")));
        print("getDocumentActions (generated document)", context, "CATRgnReport", "getDocumentActions",
                table(context.getStore().objects.get(ids.get("wheelReport")).attributes.get("RGNGeneratedDocument")));
    }

    /**
     * Two parts, a product configuration, a report model with two part parameters, an output format
     * holding its template file, a report on both parts and one whose inputs don't fit the model.
     */
    public static Map<String, String> populate(Context context) {
        Store store = context.getStore();
        store.parentTypes.put("RGNOutputFormat", "Document");
        Map<String, String> ids = new LinkedHashMap<>();
        ids.put("wheel", create(context, "Part", "P-001", "Title", "Wheel"));
        ids.put("axle", create(context, "Part", "P-002", "Title", "Axle"));
        ids.put("configuration", create(context, "Product Configuration", "PC-001", "Title", "Standard"));
        ids.put("model", create(context, "RGNReportModel", "Bill of parts", "Title", "Bill of parts",
                "RGNParameters", "Root part=type:Part;Second part=type:Part"));
        ids.put("format", create(context, "RGNOutputFormat", "Parts sheet", "Title", "Parts sheet"));
        store.objects.get(ids.get("format")).files.add(new Store.File("parts.docx", "generic", "{{parts}}"));
        ids.put("wheelReport", create(context, "RGNReport", "Wheel report", "RGNReportModel", ids.get("model"),
                "RGNOutputFormat", ids.get("format"), "RGNProductConfiguration", ids.get("configuration"),
                "RGNInputs", "Root part=" + ids.get("wheel") + ";Second part=" + ids.get("axle")));
        ids.put("axleReport", create(context, "RGNReport", "Axle report", "RGNReportModel", ids.get("model"),
                "RGNOutputFormat", ids.get("format"), "RGNInputs", "Root part=" + ids.get("axle")));
        return ids;
    }

    private static String create(Context context, String type, String name, String... attributes) {
        Store.BusObject object = context.getStore().create(type, name, context.getUser(), context.getProject());
        for (int i = 0; i < attributes.length; i += 2) {
            object.attributes.put(attributes[i], attributes[i + 1]);
        }
        return object.id;
    }

    /** A table's arguments: rows of the objects, and the parameters. */
    public static String[] table(String... ids) throws Exception {
        MapList rows = new MapList();
        for (String id : ids) {
            rows.add(new HashMap<>(Map.of("id", id)));
        }
        return table(rows);
    }

    public static String[] table(MapList rows) throws Exception {
        HashMap<String, Object> arguments = new HashMap<>();
        arguments.put("objectList", rows);
        arguments.put("paramList", new HashMap<>(Map.of("localeObj", Locale.ENGLISH)));
        return JPO.packArgs(arguments);
    }

    /** The job runner: a job for the arguments, and the generation job program run on them. */
    public static Job generate(Context context, String... args) throws Exception {
        Job job = Job.create(context, args);
        run(context, "CATRgnGenerationJob", JPO.packArgs(new HashMap<>(Map.of("Job ID", job.getId()))),
                "generateReport", args);
        return job;
    }

    /** Runs a program's method as the platform does; the method's exception is thrown as it is. */
    public static Object run(Context context, String program, String[] constructorArgs, String method, String[] args)
            throws Exception {
        Class<?> programClass = Class.forName(program + "_mxJPO");
        try {
            Object instance = programClass.getConstructor(Context.class, String[].class).newInstance(context, constructorArgs);
            return programClass.getMethod(method, Context.class, String[].class).invoke(instance, context, args);
        } catch (InvocationTargetException e) {
            throw (Exception) e.getCause();
        }
    }

    private static void print(String title, Context context, String program, String method, String[] args) {
        System.out.println("== " + title);
        try {
            System.out.println(run(context, program, args, method, args));
        } catch (Exception e) {
            System.out.println("refused: " + e);
        }
    }
}
