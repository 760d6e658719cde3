package com.dassault_systemes.catrgn.services.util.misc;

import com.matrixone.apps.domain.util.LicenseUtil;

import matrix.db.Context;
import matrix.util.MatrixException;

/** The licences that the commands and tables ask for. */
public final class LicenseServices {

    private LicenseServices() {
    }

    public static void rgnAccessCheck(Context context) throws MatrixException {
        LicenseUtil.checkLicense(context, "RGN");
    }

    /** Reports and report templates. */
    public static void rgrCheck(Context context) throws MatrixException {
        LicenseUtil.checkLicense(context, "RGR");
    }

    /** Report models. */
    public static void rgdCheck(Context context) throws MatrixException {
        LicenseUtil.checkLicense(context, "RGD");
    }
}
