// Stand-in for the host's custom control: the data a plugin sends it goes to the browser.
package kd.bos.ext.form.control;

import java.util.Map;

import kd.bos.form.control.Control;

public class CustomControl extends Control {

    public void setData(Map<String, ?> data) {
        log("setData", data);
    }
}
