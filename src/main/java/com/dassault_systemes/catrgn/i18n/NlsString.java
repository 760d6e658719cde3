package com.dassault_systemes.catrgn.i18n;

/** A text, translated when it is shown. */
public interface NlsString {

    String get(I18nContext context);
}
