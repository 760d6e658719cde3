/*
 * Builds translatable texts lazily. Each constant or FSTR method only captures a key and its
 * arguments in an NlsString. The message bundle is looked up for the caller's locale when get is
 * called, and the arguments are filled in at that point. Arguments that are NlsStrings are
 * translated with the same context, so a nested type name follows the outer text's locale.
 * Framework type and relationship names come from the same bundle but fall back to the raw name.
 */
package com.dassault_systemes.catrgn.i18n;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/** The texts of CATRgnMessages.properties, keyed by the names of their constants and methods. */
public final class I18nUtil {

    /**
     * Base name for ResourceBundle.getBundle; the locale suffix is chosen on each get, so one
     * constant serves every language.
     */
    private static final String BUNDLE = "com.dassault_systemes.catrgn.i18n.CATRgnMessages";

    /**
     * Creating these constants reads no bundle, so a key absent from the bundle only shows when
     * get is called, as a MissingResourceException from getString.
     */
    public static final NlsString STR_ABORTED = nls("STR_ABORTED");
    public static final NlsString STR_CHECKIN_TOOLTIP = nls("STR_CHECKIN_TOOLTIP");
    public static final NlsString STR_CHECKOUT_TOOLTIP = nls("STR_CHECKOUT_TOOLTIP");
    public static final NlsString STR_DOWNLOAD_TOOLTIP = nls("STR_DOWNLOAD_TOOLTIP");
    public static final NlsString STR_FILL_REPORT_MODEL = nls("STR_FILL_REPORT_MODEL");
    public static final NlsString STR_GEN_DOC_CREATION_FAILURE = nls("STR_GEN_DOC_CREATION_FAILURE");
    public static final NlsString STR_JOB_ABORTED_STATUS = nls("STR_JOB_ABORTED_STATUS");
    public static final NlsString STR_JOB_CREATE = nls("STR_JOB_CREATE");
    public static final NlsString STR_JOB_CREATED_STATUS = nls("STR_JOB_CREATED_STATUS");
    public static final NlsString STR_JOB_RUNNING_STATUS = nls("STR_JOB_RUNNING_STATUS");
    public static final NlsString STR_JOB_RUN_GENERATION = nls("STR_JOB_RUN_GENERATION");
    public static final NlsString STR_JOB_SUBMITTED_STATUS = nls("STR_JOB_SUBMITTED_STATUS");
    public static final NlsString STR_JOB_SUCCEEDED_STATUS = nls("STR_JOB_SUCCEEDED_STATUS");
    public static final NlsString STR_LABEL_INPUT_TITLE_HTML_PROPERTY = nls("STR_LABEL_INPUT_TITLE_HTML_PROPERTY");
    public static final NlsString STR_LABEL_NEED_POST_EDITION = nls("STR_LABEL_NEED_POST_EDITION");
    public static final NlsString STR_NOT_MATCHING_INPUTS = nls("STR_NOT_MATCHING_INPUTS");
    public static final NlsString STR_NOT_UP_TO_DATE_TOOLTIP = nls("STR_NOT_UP_TO_DATE_TOOLTIP");
    public static final NlsString STR_PARAMETER_TITLE_HTML_PROPERTY = nls("STR_PARAMETER_TITLE_HTML_PROPERTY");
    public static final NlsString STR_SHOW_REPORT_MODEL = nls("STR_SHOW_REPORT_MODEL");
    public static final NlsString STR_UNEXPECTED_TOOLTIP = nls("STR_UNEXPECTED_TOOLTIP");
    public static final NlsString STR_UPDATE_TOOLTIP = nls("STR_UPDATE_TOOLTIP");
    public static final NlsString STR_UP_TO_DATE_TOOLTIP = nls("STR_UP_TO_DATE_TOOLTIP");

    private I18nUtil() {
    }

    /**
     * The seconds reach MessageFormat as a Long, so the pattern decides their format; a plain {0}
     * shows 3600 as "3,600" in an English locale.
     */
    public static NlsString FSTR_JOB_TIME_EXCEEDED(long seconds) {
        return nls("FSTR_JOB_TIME_EXCEEDED", seconds);
    }

    public static NlsString FSTR_JOB_TIME_REMAINING(long seconds) {
        return nls("FSTR_JOB_TIME_REMAINING", seconds);
    }

    /**
     * type is an NlsString, so nls translates it with the caller's context before putting it into
     * the pattern.
     */
    public static NlsString FSTR_LABEL_INPUT_HTML_PROPERTY(String display, NlsString type) {
        return nls("FSTR_LABEL_INPUT_HTML_PROPERTY", display, type);
    }

    public static NlsString FSTR_LABEL_OUTPUT_FORMAT_HTML_PROPERTY(String name, String title) {
        return nls("FSTR_LABEL_OUTPUT_FORMAT_HTML_PROPERTY", name, title);
    }

    public static NlsString FSTR_LABEL_PRODUCT_CONF_ISSUE_HTML_PROPERTY(String oid) {
        return nls("FSTR_LABEL_PRODUCT_CONF_ISSUE_HTML_PROPERTY", oid);
    }

    public static NlsString FSTR_LABEL_PRODUCT_CONF_NO_TITLE_HTML_PROPERTY(String name) {
        return nls("FSTR_LABEL_PRODUCT_CONF_NO_TITLE_HTML_PROPERTY", name);
    }

    public static NlsString FSTR_LABEL_PRODUCT_CONF_TITLE_HTML_PROPERTY(String name, String title) {
        return nls("FSTR_LABEL_PRODUCT_CONF_TITLE_HTML_PROPERTY", name, title);
    }

    public static NlsString FSTR_TEMPLATE_NAME_HTML_PROPERTY(String name) {
        return nls("FSTR_TEMPLATE_NAME_HTML_PROPERTY", name);
    }

    public static NlsString FSTR_TEMPLATE_TITLE_HTML_PROPERTY(String title) {
        return nls("FSTR_TEMPLATE_TITLE_HTML_PROPERTY", title);
    }

    /** The platform's name for the type, or the type itself when the bundle has none. */
    public static NlsString getFrameworkTypeNLS(String type) {
        return frameworkNls("emxFramework.Type.", type);
    }

    public static NlsString getFrameworkRelationshipNLS(String relationship) {
        return frameworkNls("emxFramework.Relationship.", relationship);
    }

    private static NlsString frameworkNls(String prefix, String name) {
        return context -> {
            ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE, context.getLocale());
            // Spaces become underscores only in the key, so the type "Part Family" is looked up as
            // emxFramework.Type.Part_Family, while the fallback keeps "Part Family".
            String key = prefix + name.replace(' ', '_');
            // containsKey also searches the parent bundles, so a key found only in the base bundle
            // still translates instead of falling back.
            return bundle.containsKey(key) ? bundle.getString(key) : name;
        };
    }

    /** The text of the key, with the arguments in its {n}: translated texts in turn, and "" for null. */
    private static NlsString nls(String key, Object... arguments) {
        // The arguments are captured by the lambda and resolved again on every get, so one
        // NlsString can be shown in several locales.
        return context -> {
            Object[] values = new Object[arguments.length];
            for (int i = 0; i < arguments.length; i++) {
                Object argument = arguments[i];
                // A null argument becomes "", since MessageFormat would otherwise print "null".
                values[i] = argument instanceof NlsString ? ((NlsString) argument).get(context) : argument == null ? "" : argument;
            }
            // MessageFormat treats a single quote as an escape, so a literal quote in a bundle
            // pattern has to be doubled.
            return MessageFormat.format(ResourceBundle.getBundle(BUNDLE, context.getLocale()).getString(key), values);
        };
    }
}
