// Host stand-in: the platform's database, reduced to an in-memory store of business objects that the
// contexts of one run share. The host's part (the example, the tests) fills it; the programs reach it
// through DomainObject, Job and CommonDocument.
package matrix.db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Store {

    public static class BusObject {
        public final String id;
        public final String type;
        public final String name;
        public String revision = "A";
        public String owner;
        public String project;
        public String current = "";
        public boolean locked;
        public String locker = "";
        public final Map<String, String> attributes = new ConcurrentHashMap<>();
        public final Set<String> access = ConcurrentHashMap.newKeySet();
        public final List<File> files = new CopyOnWriteArrayList<>();

        BusObject(String id, String type, String name) {
            this.id = id;
            this.type = type;
            this.name = name;
        }
    }

    public static class File {
        public final String name;
        public final String format;
        public String content;
        public int version = 1;
        public boolean locked;
        public String locker = "";

        public File(String name, String format, String content) {
            this.name = name;
            this.format = format;
            this.content = content;
        }
    }

    public final Map<String, BusObject> objects = Collections.synchronizedMap(new LinkedHashMap<>());
    /** The type hierarchy: each type to its parent type. */
    public final Map<String, String> parentTypes = new ConcurrentHashMap<>(Map.of("Document", "DOCUMENTS"));
    /** Notices sent to users, as "user: text". */
    public final List<String> notices = new CopyOnWriteArrayList<>();
    private int lastId;

    /** Creates an object with every access granted. */
    public synchronized BusObject create(String type, String name, String owner, String project) {
        BusObject object = new BusObject(String.valueOf(++lastId), type, name);
        object.owner = owner;
        object.project = project;
        Collections.addAll(object.access, "read", "checkout", "checkin", "toconnect");
        objects.put(object.id, object);
        return object;
    }

    public List<BusObject> all() {
        synchronized (objects) {
            return new ArrayList<>(objects.values());
        }
    }
}
