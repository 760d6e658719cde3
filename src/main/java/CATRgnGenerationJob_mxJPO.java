/*
 * Runs report generation as a background job and reports its progress both on the job and on the
 * report's data object. The constructor binds the job named by the packed "Job ID" argument.
 * generateReport reads the report id and two optional flags, and basicGenerateReport then runs the
 * generation while a ProgressRunnable thread estimates a percentage from elapsed time against the
 * report's stored generation duration. Activity text and percentages go through setJobInfo, which
 * mirrors each update into the report data store. Errors are unwound to their root cause to build
 * the message shown on the job and the report data.
 */
import com.dassault_systemes.catrgn.constants.SystemReportGenerationConstants;
import com.dassault_systemes.catrgn.engine.report.generation.util.JobUtil;
import com.dassault_systemes.catrgn.i18n.I18nUtil;
import com.dassault_systemes.catrgn.pervasive.log.SystemReportGenerationLogger;
import com.dassault_systemes.catrgn.pervasive.server.Cache;
import com.dassault_systemes.catrgn.reportNav.services.CATRgnReportServices;
import com.dassault_systemes.catrgn.reportNav.services.interfaces.CATRgnIReport;
import com.dassault_systemes.catrgn.services.util.misc.ReportDataServices;
import com.dassault_systemes.catrgn.services.util.nls.I18nServerContext;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.Job;
import com.matrixone.apps.domain.util.AbortedException;
import com.matrixone.apps.domain.util.FrameworkException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.MatrixException;

public class CATRgnGenerationJob_mxJPO implements Job.BackgroundJob {

    public Job job;

    private final CATRgnReportServices services;

    public Job getJob() {
        return job;
    }

    public void setJob(Job job) {
        this.job = job;
    }

    private I18nServerContext i18nCtx;
    private String reportId;

    /**
     * The packed arguments must hold a "Job ID" entry. The localisation context is taken from the
     * report services built here, and the data services are also created here.
     */
    public CATRgnGenerationJob_mxJPO(Context context, String[] args) throws Exception {
        super();

        @SuppressWarnings("unchecked")
        HashMap<String, String> programMap = (HashMap<String, String>) JPO.unpackArgs(args);
        this.services = new CATRgnReportServices(context);
        this.jobId = programMap.get("Job ID");
        this.job = Job.getInstance(context, jobId);

        this.reportDataServices = new ReportDataServices(context);

        this.i18nCtx = services.i18nCtx;
    }

    String jobId ;

    int percent = 0;
    boolean runPostEdition = false;
    boolean withChanges = false;

    /**
     * args[0] is the report id and must be present. args[1] and args[2] count as true only when
     * they equal "true" ignoring case, and args[2] is read only when args[1] exists. For example,
     * ["R1","TRUE"] gives runPostEdition true and withChanges false.
     */
    public void generateReport(Context context, String[] args) throws Exception {
        reportId = args[0];
        if (args.length > 1) {
            this.runPostEdition = "true".equalsIgnoreCase(args[1]);
            this.withChanges = args.length > 2 && "true".equalsIgnoreCase(args[2]);
        }

        services.initializeBackgroundRequestInfoFor(reportId);

        basicGenerateReport(context);
    }

    /**
     * Reads the reportId field, so generateReport or another caller must set it first.
     */
    public void basicGenerateReport(Context context) throws Exception {
        log("Generation Job: generated report started");
        CATRgnIReport report = services.getReportWithInputs(reportId);
        String reportDataId = services.getOrCreateReportDataObject(report);

        // When the report has no data object, an empty map is passed, so the progress estimate
        // falls back to the maximum generation time.
        ProgressRunnable progressRunnable = new ProgressRunnable(
                context,
                reportDataId == null ? Collections.emptyMap() : DomainObject.newInstance(context, reportDataId).getAttributeMap(context, true),
                reportId);
		Thread progressThread = new Thread(progressRunnable);
		try {
            percent = 10;
            setJobInfo(job, I18nUtil.STR_JOB_CREATE.get(i18nCtx), percent);

			setJobInfo(job, I18nUtil.STR_JOB_RUN_GENERATION.get(i18nCtx), percent);
			progressThread.start();
			// The inner finally stops the progress thread even when generation throws, before any
			// final status is written.
			try {
				services.generateReport(report, runPostEdition, withChanges);
			} finally {
				// Stopped and waited for, so that no progress update lands after the final status.
				progressThread.interrupt();
				progressThread.join();
			}

		    // The job is finished as succeeded before the report's own generation status is
		    // published at 100 percent.
		    job.finish(context, "Succeeded");
		    setJobInfo(job, report.getGenerationStatus().status().toString(), 100);
        } catch (Exception e) {
            // Walks to the innermost cause. For a MatrixException, toString is used so the class
            // name is kept; for anything else, getMessage is used and may be null.
            Throwable cause = e;
            while (cause.getCause() != null) {
                cause = cause.getCause();
            }
            String errorMessage = cause instanceof MatrixException ? cause.toString() : cause.getMessage();
            SystemReportGenerationLogger.error(errorMessage, e);
            // A null or empty message is replaced by the localised failure text, with its colons
            // turned into spaces.
            if (errorMessage == null || errorMessage.isEmpty()) {
                errorMessage = I18nUtil.STR_GEN_DOC_CREATION_FAILURE.get(i18nCtx).replace(':', ' ');
            }
            // If the job object no longer exists, only the message is recorded and finish is not
            // called.
            if (!job.exists(context)) {
                log("Generation Job: An error occured", e);
                setJobInfo(job, errorMessage, 100);
                reportDataServices.saveReportDataAttribute(report.getReportDataId(), "RGNGenerationMessage", errorMessage);
            } else if (e.getCause() instanceof AbortedException) {
                log("Generation Job: Generation aborted", e);
                reportDataServices.saveReportDataAttribute(report.getReportDataId(), "RGNGenerationMessage", I18nUtil.STR_ABORTED.get(i18nCtx));
                setJobInfo(job, I18nUtil.STR_JOB_ABORTED_STATUS.get(i18nCtx), 100);
                job.setState(context, "Aborted");
                job.setCompletionStatus("Aborted");
                job.finish(context, "Aborted");
            } else {
                log("Generation Job: Generation failed", e);
                reportDataServices.saveReportDataAttribute(report.getReportDataId(), "RGNGenerationMessage", errorMessage);
                setJobInfo(job, errorMessage, 100);
                job.finish(context, "Failed");
            }
        } finally {
			// A repeated interrupt has no effect, and the user is notified on every outcome.
			progressThread.interrupt();
			job.notifyUser(context);
        }
        log("Generation Job: generated report ended");
    }

    
    class ProgressRunnable implements Runnable {

		private Map<?, ?> reportDataAttributes;
		/**
		 * The start time is taken when the runnable is built, so elapsed time includes any delay
		 * before the thread starts.
		 */
		private long startTime = System.currentTimeMillis();
		private Context context;

		public ProgressRunnable(Context context, Map<?, ?> reportDataAttributes, String reportId) {
			super();
			this.reportDataAttributes = reportDataAttributes;
			this.context = context;
		}

		@Override
		public void run() {
            try {
                // The activity is read once, so every update is prefixed with the text that was
                // current when the thread started.
                String activity = job.getCurrentActivity();
                long maximumTime = JobUtil.getGenerationMaximumTime();
                String generationDuration = (String) reportDataAttributes.get("RGNGenerationDuration");
                // A missing or "0" stored duration falls back to the maximum time, which also
                // keeps the division below from being by zero.
                long reportGenerationDuration = generationDuration == null || generationDuration.equals("0") ? maximumTime
                        : Long.parseLong(generationDuration);
                long elapsedTime = System.currentTimeMillis() - startTime;
                // Updates stop once the maximum time has elapsed, even if generation is still
                // running.
                while (elapsedTime < maximumTime) {
                    try {
                        // A failed abort check ends this thread through a RuntimeException; the
                        // join in basicGenerateReport still returns.
                        job.checkForAbort(context);
                    } catch (FrameworkException e) {
                        throw new RuntimeException(e);
                    }
                    // For example, a duration of 60000 ms with 30000 ms elapsed gives 50 percent
                    // and 30 seconds remaining, refreshed every 8 s. Beyond 100 percent, the
                    // time-exceeded text is shown at 100 percent every 20 s.
                    Long currentPercent = 100 * elapsedTime / reportGenerationDuration;
                    if (currentPercent <= 100) {
                        setJobInfo(job, activity + " " + I18nUtil.FSTR_JOB_TIME_REMAINING((reportGenerationDuration - elapsedTime) / 1000).get(i18nCtx),
                                currentPercent.intValue());
                        Thread.sleep(8000);
                    } else {
                        setJobInfo(job, activity + " " + I18nUtil.FSTR_JOB_TIME_EXCEEDED((elapsedTime - reportGenerationDuration) / 1000).get(i18nCtx), 100);
                        Thread.sleep(20000);
                    }
                    elapsedTime = System.currentTimeMillis() - startTime;
                }
            } catch (InterruptedException e) {
                // interrupted once the generation has ended
            }
        }

    }
    
	/**
	 * Called from both the job thread and the progress thread. A cache failure is only logged, so
	 * status mirroring never interrupts the generation.
	 */
	private void setJobInfo(Job job, String activity, int percent) {
		job.setProgressPercent(percent);
		job.setCurrentActivity(activity);

		// Also saving on Data
		try {
			reportDataServices.pushStatus(reportId, job.getCurrentActivity(), String.valueOf(percent));
		} catch (Cache.CacheException e) {
			SystemReportGenerationLogger.error(e.getMessage(), e);
		}
	}


    /**
     * Prints only when debug is enabled, tagged with the job's name.
     */
    private void log(String message) {
        if (SystemReportGenerationConstants.IS_DEBUG) {
            System.out.println("[JOB " + getJob().getName() + "] ### RGN " + message);
        }
    }

    private void log(String message, Throwable exception) {
        if (SystemReportGenerationConstants.IS_DEBUG) {
            System.out.println("[JOB " + getJob().getName() + "] ### RGN " + message);
            System.out.println("### RGN " + exception.getMessage());
            exception.printStackTrace();
        }
    }
    
    /**
     * Assigned in the constructor and used by setJobInfo and the error handling.
     */
    private ReportDataServices reportDataServices;

}
