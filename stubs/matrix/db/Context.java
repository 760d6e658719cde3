// Host stand-in: a session of the platform, a user in a project with a locale, on a shared Store.
package matrix.db;

import java.util.Locale;

public class Context implements AutoCloseable {

    private final Store store;
    private final String user;
    private final String project;
    private final Locale locale;

    public Context(Store store, String user, String project, Locale locale) {
        this.store = store;
        this.user = user;
        this.project = project;
        this.locale = locale;
    }

    /** A context of the same user on the same store, for the named frame. */
    public Context getFrameContext(String frame) {
        return new Context(store, user, project, locale);
    }

    public Store getStore() {
        return store;
    }

    public String getUser() {
        return user;
    }

    public String getProject() {
        return project;
    }

    public Locale getLocale() {
        return locale;
    }

    @Override
    public void close() {
    }
}
