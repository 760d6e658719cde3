package com.dassault_systemes.catrgn.constants;

public final class SystemReportGenerationConstants {

    /** Debug output and rethrown cell errors, on with -Dcatrgn.debug=true. */
    public static final boolean IS_DEBUG = Boolean.getBoolean("catrgn.debug");

    private SystemReportGenerationConstants() {
    }
}
