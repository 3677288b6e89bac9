// Stand-in for the host's filter panel column: a field, its choices, and the values it filters on.
package kd.bos.filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.form.field.ComboItem;

public class FilterColumn {

    private final String fieldName;
    private List<ComboItem> comboItems = new ArrayList<>();
    private List<Object> defaultValues = new ArrayList<>();

    public FilterColumn(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public List<ComboItem> getComboItems() {
        return comboItems;
    }

    public void setComboItems(List<ComboItem> comboItems) {
        this.comboItems = comboItems;
    }

    public void setCaption(Object caption) {
    }

    public void setDefaultValue(String defaultValue) {
        setDefaultValues(defaultValue);
    }

    public void setDefaultValues(List<Object> defaultValues) {
        this.defaultValues = new ArrayList<>(defaultValues);
    }

    public void setDefaultValues(Object... defaultValues) {
        setDefaultValues(Arrays.asList(defaultValues));
    }

    /** The values the column filters on. */
    public List<Object> getDefaultValues() {
        return defaultValues;
    }
}
