package com.dassault_systemes.catrgn.reportNav.services.interfaces;

/** A report model and the parameters that a report's inputs must fit. */
public interface CATRgnIReportTemplate {

    /** A parameter: the type, or the relationship, of the objects that it takes. */
    class TemplateParameter {

        private final String display;
        private final String typeSimpleName;
        private final boolean relationship;

        public TemplateParameter(String display, String typeSimpleName, boolean relationship) {
            this.display = display;
            this.typeSimpleName = typeSimpleName;
            this.relationship = relationship;
        }

        public String getDisplay() {
            return display;
        }

        public String getTypeSimpleName() {
            return typeSimpleName;
        }

        public boolean isRelationship() {
            return relationship;
        }
    }

    String getName();

    String getTitle();

    /** The title, or the name when there is no title. */
    String getDisplay();

    TemplateParameter[] getParameters();
}
