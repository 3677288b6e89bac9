// Stand-in for the host's event before a field's F7 selector opens: the selector's show parameter and filters; a plugin may cancel.
package kd.bos.form.field.events;

import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class BeforeF7SelectEvent extends EventObject {

    private final IDataEntityProperty property;
    private final ListShowParameter formShowParameter;
    private final String sourceMethod;
    private boolean cancel;

    public BeforeF7SelectEvent(Object source, IDataEntityProperty property, ListShowParameter formShowParameter, String sourceMethod) {
        super(source);
        this.property = property;
        this.formShowParameter = formShowParameter;
        this.sourceMethod = sourceMethod;
    }

    public IDataEntityProperty getProperty() {
        return property;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    /** How the selector was asked for: "click" on the field's button. */
    public String getSourceMethod() {
        return sourceMethod;
    }

    /** The selector's own filters: what is added here narrows its rows. */
    public List<QFilter> getCustomQFilters() {
        return formShowParameter.getListFilterParameter().getQFilters();
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
