// Host stand-in: a business object of the platform, read and written in the context's Store.
// Selects: id, type, name, revision, owner, project, current, locked, locker, attribute[NAME],
// current.access[NAME] (TRUE or FALSE) and format.file.PROPERTY (a StringList, one value per file:
// name, format, version, versionid, locked, locker); any other select is left out of the result.
package com.matrixone.apps.domain;

import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;

import java.util.HashMap;
import java.util.Map;

import matrix.db.Context;
import matrix.db.Store;
import matrix.util.StringList;

public class DomainObject implements DomainConstants {

    private final Store.BusObject object;

    private DomainObject(Store.BusObject object) {
        this.object = object;
    }

    public static DomainObject newInstance(Context context, String id) throws FrameworkException {
        return new DomainObject(find(context, id));
    }

    /** Creates an object owned by the context's user in the context's project. */
    public static DomainObject createObject(Context context, String type, String name) {
        return new DomainObject(context.getStore().create(type, name, context.getUser(), context.getProject()));
    }

    public static MapList getInfo(Context context, String[] ids, StringList selects) throws FrameworkException {
        MapList result = new MapList();
        for (String id : ids) {
            result.add(select(find(context, id), selects));
        }
        return result;
    }

    /** The selects of every object of the type. */
    public static MapList findObjects(Context context, String type, StringList selects) {
        MapList result = new MapList();
        for (Store.BusObject object : context.getStore().all()) {
            if (object.type.equals(type)) {
                result.add(select(object, selects));
            }
        }
        return result;
    }

    private static Store.BusObject find(Context context, String id) throws FrameworkException {
        Store.BusObject object = id == null ? null : context.getStore().objects.get(id);
        if (object == null) {
            throw new FrameworkException("Business object '" + id + "' does not exist");
        }
        return object;
    }

    private static Map<String, Object> select(Store.BusObject object, StringList selects) {
        Map<String, Object> values = new HashMap<>();
        for (String select : selects) {
            Object value = select(object, select);
            if (value != null) {
                values.put(select, value);
            }
        }
        return values;
    }

    private static Object select(Store.BusObject object, String select) {
        String argument = select.endsWith("]") ? select.substring(select.indexOf('[') + 1, select.length() - 1) : null;
        if (select.startsWith("attribute[")) {
            return object.attributes.getOrDefault(argument, "");
        }
        if (select.startsWith("current.access[")) {
            return String.valueOf(object.access.contains(argument)).toUpperCase();
        }
        if (select.startsWith("format.file.")) {
            StringList values = new StringList();
            for (Store.File file : object.files) {
                switch (select.substring("format.file.".length())) {
                case "name" -> values.add(file.name);
                case "format" -> values.add(file.format);
                case "version" -> values.add(String.valueOf(file.version));
                case "versionid" -> values.add(object.id + "." + file.name + "." + file.version);
                case "locked" -> values.add(String.valueOf(file.locked).toUpperCase());
                case "locker" -> values.add(file.locker);
                default -> {
                    return null;
                }
                }
            }
            return values;
        }
        return switch (select) {
        case SELECT_ID -> object.id;
        case SELECT_TYPE -> object.type;
        case SELECT_NAME -> object.name;
        case SELECT_REVISION -> object.revision;
        case SELECT_OWNER -> object.owner;
        case "project" -> object.project;
        case "current" -> object.current;
        case SELECT_LOCKED -> String.valueOf(object.locked).toUpperCase();
        case SELECT_LOCKER -> object.locker;
        default -> null;
        };
    }

    public String getId() {
        return object.id;
    }

    public String getName() {
        return object.name;
    }

    /**
     * Empty in this stub, whereas the platform's DomainObject opens the business object here;
     * close below likewise does nothing.
     */
    public void open(Context context) {
    }

    public void close(Context context) {
    }

    public Map<String, String> getAttributeMap(Context context, boolean detailed) {
        return new HashMap<>(object.attributes);
    }

    public String getAttributeValue(Context context, String name) {
        return object.attributes.getOrDefault(name, "");
    }

    public void setAttributeValue(Context context, String name, String value) {
        object.attributes.put(name, value);
    }

    /** Checks a file in: a new version of the file of that name, or a new file. */
    public void checkinFile(Context context, String fileName, String format, String content) {
        for (Store.File file : object.files) {
            if (file.name.equals(fileName)) {
                file.content = content;
                file.version++;
                return;
            }
        }
        object.files.add(new Store.File(fileName, format, content));
    }
}
