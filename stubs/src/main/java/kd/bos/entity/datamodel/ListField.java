// Stand-in for the host's list field: a field a list's query reads.
package kd.bos.entity.datamodel;

public class ListField {

    private String fieldName;

    public ListField(String key) {
        this.fieldName = key;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }
}
