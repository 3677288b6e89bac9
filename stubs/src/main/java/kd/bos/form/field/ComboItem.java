// Stand-in for the host's combo item: a value and its caption.
package kd.bos.form.field;

public class ComboItem {

    private Object caption;
    private String value;

    public ComboItem() {
    }

    public ComboItem(Object caption, String value) {
        this.caption = caption;
        this.value = value;
    }

    public void setCaption(Object caption) {
        this.caption = caption;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value + (caption == null ? "" : "(" + caption + ")");
    }
}
