package com.dassault_systemes.catrgn.i18n;

/** A text that is the same in every language, such as a name. */
public class HardcodedString implements NlsString {

    private final String text;

    public HardcodedString(String text) {
        this.text = text;
    }

    @Override
    public String get(I18nContext context) {
        return text;
    }
}
