// Host stand-in: the platform's document rules, decided from the values that DomainObject selects.
package com.matrixone.apps.common;

import java.util.Map;

import matrix.db.Context;
import matrix.util.StringList;

public final class CommonDocument {

    public static final String TYPE_DOCUMENTS = "DOCUMENTS";
    public static final String SELECT_ACTIVE_FILE_LOCKED = "format.file.locked";
    public static final String SELECT_ACTIVE_FILE_LOCKER = "format.file.locker";
    public static final String SELECT_ACTIVE_FILE_VERSION = "format.file.version";
    public static final String SELECT_ACTIVE_FILE_VERSION_ID = "format.file.versionid";
    public static final String SELECT_FILE_NAMES_OF_ACTIVE_VERSION = "format.file.name";
    public static final String SELECT_SUSPEND_VERSIONING = "attribute[Suspend Versioning]";
    public static final String SELECT_MOVE_FILES_TO_VERSION = "attribute[Move Files To Version]";

    private CommonDocument() {
    }

    /** The root of the type's hierarchy. */
    public static String getParentType(Context context, String type) {
        String parent;
        while ((parent = context.getStore().parentTypes.get(type)) != null) {
            type = parent;
        }
        return type;
    }

    public static boolean canDownload(Context context, Map<?, ?> info) {
        StringList files = (StringList) info.get("format.file.name");
        return "TRUE".equals(info.get("current.access[checkout]")) && files != null && !files.isEmpty();
    }

    /** Download, with no file locked and the document not locked. */
    public static boolean canCheckout(Context context, Map<?, ?> info) {
        StringList locked = (StringList) info.get(SELECT_ACTIVE_FILE_LOCKED);
        return canDownload(context, info) && !locked.contains("TRUE") && !"TRUE".equals(info.get("locked"));
    }

    /** A file locked by the context's user, with the checkin access. */
    public static boolean canCheckin(Context context, Map<?, ?> info) {
        StringList locked = (StringList) info.get(SELECT_ACTIVE_FILE_LOCKED);
        StringList lockers = (StringList) info.get(SELECT_ACTIVE_FILE_LOCKER);
        for (int i = 0; locked != null && i < locked.size(); i++) {
            if ("TRUE".equals(locked.get(i)) && context.getUser().equals(lockers.get(i))) {
                return "TRUE".equals(info.get("current.access[checkin]"));
            }
        }
        return false;
    }

    public static boolean canAddFiles(Context context, Map<?, ?> info) {
        return "TRUE".equals(info.get("current.access[checkin]")) && !"TRUE".equals(info.get("locked"));
    }
}
