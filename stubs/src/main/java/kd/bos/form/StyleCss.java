// Stand-in for the host's inline style of a shown form: its width and height.
package kd.bos.form;

public class StyleCss {

    private String width;
    private String height;

    public void setWidth(String width) {
        this.width = width;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    @Override
    public String toString() {
        return (width == null ? "" : "width=" + width) + (height == null ? "" : " height=" + height);
    }
}
