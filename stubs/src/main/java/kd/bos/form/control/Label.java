// Stand-in for the host's label control: its text goes to the browser.
package kd.bos.form.control;

public class Label extends Control {

    public void setText(String text) {
        log("setText", text);
    }
}
