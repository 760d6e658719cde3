package com.dassault_systemes.catrgn.services.util.nls;

import com.dassault_systemes.catrgn.i18n.I18nContext;

import java.util.Locale;

import matrix.db.Context;

/** Texts shown to the user of a server context, in the given locale or else in the context's. */
public class I18nServerContext implements I18nContext {

    private final Locale locale;

    public I18nServerContext(Context context, Locale locale) {
        this.locale = locale != null ? locale : context.getLocale();
    }

    @Override
    public Locale getLocale() {
        return locale;
    }
}
