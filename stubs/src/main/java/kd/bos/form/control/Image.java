// Stand-in for the host's image control: its url goes to the browser.
package kd.bos.form.control;

public class Image extends Control {

    public void setUrl(String url) {
        log("setUrl", url);
    }
}
