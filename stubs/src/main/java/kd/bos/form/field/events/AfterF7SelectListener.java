// Stand-in for the host's listener called after rows were picked in a field's F7 selector.
package kd.bos.form.field.events;

public interface AfterF7SelectListener {

    void afterF7Select(AfterF7SelectEvent evt);
}
