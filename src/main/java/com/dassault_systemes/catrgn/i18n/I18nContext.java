package com.dassault_systemes.catrgn.i18n;

import java.util.Locale;

/** Where texts are shown: the locale to show them in. */
public interface I18nContext {

    Locale getLocale();
}
