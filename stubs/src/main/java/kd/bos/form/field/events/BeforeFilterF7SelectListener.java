// Stand-in for the host's listener called before a list filter's F7 selector opens.
package kd.bos.form.field.events;

public interface BeforeFilterF7SelectListener {

    void beforeF7Select(BeforeFilterF7SelectEvent evt);
}
