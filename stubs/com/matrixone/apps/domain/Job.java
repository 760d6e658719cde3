// Host stand-in: a background job of the platform, kept in the Store as a business object of type Job
// whose attribute Arguments holds the arguments of the program method it runs, one per line.
package com.matrixone.apps.domain;

import com.matrixone.apps.domain.util.AbortedException;
import com.matrixone.apps.domain.util.FrameworkException;

import matrix.db.Context;
import matrix.db.Store;

public class Job {

    /** A program that the platform runs as a background job. */
    public interface BackgroundJob {
    }

    private final Store store;
    private final Store.BusObject object;

    private Job(Store store, Store.BusObject object) {
        this.store = store;
        this.object = object;
    }

    /** The host's part: a running job of the context's user for the program method's arguments. */
    public static Job create(Context context, String... args) {
        Store.BusObject object = context.getStore().create("Job", "Job " + context.getStore().objects.size(),
                context.getUser(), context.getProject());
        object.current = "Running";
        object.attributes.put("Arguments", String.join("\n", args));
        return new Job(context.getStore(), object);
    }

    public static Job getInstance(Context context, String id) throws FrameworkException {
        Store.BusObject object = context.getStore().objects.get(id);
        if (object == null || !object.type.equals("Job")) {
            throw new FrameworkException("Job '" + id + "' does not exist");
        }
        return new Job(context.getStore(), object);
    }

    public String getId() {
        return object.id;
    }

    public String getName() {
        return object.name;
    }

    public void setProgressPercent(int percent) {
        object.attributes.put("Progress Percent", String.valueOf(percent));
    }

    public void setCurrentActivity(String activity) {
        object.attributes.put("Current Activity", activity);
    }

    public String getCurrentActivity() {
        return object.attributes.getOrDefault("Current Activity", "");
    }

    public void setState(Context context, String state) {
        object.current = state;
    }

    public void setCompletionStatus(String status) {
        object.attributes.put("Completion Status", status);
    }

    public void finish(Context context, String status) {
        setCompletionStatus(status);
        object.current = "Completed";
    }

    public boolean exists(Context context) {
        return store.objects.get(object.id) == object;
    }

    public void checkForAbort(Context context) throws FrameworkException {
        if ("TRUE".equals(object.attributes.get("Abort Requested"))) {
            throw new FrameworkException("Job " + object.name + " was aborted", new AbortedException(object.name));
        }
    }

    public void notifyUser(Context context) {
        store.notices.add(object.owner + ": " + object.name + " "
                + object.attributes.getOrDefault("Completion Status", object.current));
    }

    /** The host's part: a user asks the job to abort. */
    public void abort(Context context) {
        object.attributes.put("Abort Requested", "TRUE");
    }

    /** The host's part: the job object is deleted. */
    public void remove(Context context) {
        store.objects.remove(object.id);
    }
}
