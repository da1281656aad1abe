/*
 * Holds one information-collection group as a serializable bean: an id, a name and its configured
 * fields, each kept in a nested field bean. Both classes only hold values and check nothing they
 * are given. The field list starts empty rather than null, but setFields can replace it with null.
 * getFields hands out the held list itself, so adding to or removing from it changes the group.
 */
package kd.sdk.hr.hom.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An information-collection group (base info, certificates, education, ...) and its configured fields.
 */
public class InfoGroupEntity implements Serializable {

    /**
     * Fixed serialization version, so stored or sent forms of this class still read back after
     * compatible changes.
     */
    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;
    private List<InfoGroupField> fields = new ArrayList<>();

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<InfoGroupField> getFields() {
        return fields;
    }

    public void setFields(List<InfoGroupField> fields) {
        this.fields = fields;
    }

    /**
     * One configured field of a group: its id (the form property is "field" + id), name, type (2 = attachment)
     * and whether it must be filled.
     */
    public static class InfoGroupField implements Serializable {

        private static final long serialVersionUID = 1L;

        private Long fieldId;
        private String fieldName;
        /**
         * A primitive, so a field whose type was never set reads 0 and one whose must-input flag
         * was never set reads false.
         */
        private int fieldType;
        private boolean fieldMustInput;

        public Long getFieldId() {
            return fieldId;
        }

        public void setFieldId(Long fieldId) {
            this.fieldId = fieldId;
        }

        public String getFieldName() {
            return fieldName;
        }

        public void setFieldName(String fieldName) {
            this.fieldName = fieldName;
        }

        public int getFieldType() {
            return fieldType;
        }

        public void setFieldType(int fieldType) {
            this.fieldType = fieldType;
        }

        public boolean isFieldMustInput() {
            return fieldMustInput;
        }

        public void setFieldMustInput(boolean fieldMustInput) {
            this.fieldMustInput = fieldMustInput;
        }
    }
}
