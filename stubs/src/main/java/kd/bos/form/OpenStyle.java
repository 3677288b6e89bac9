// Stand-in for the host's open style: how and where a shown form opens.
package kd.bos.form;

public class OpenStyle {

    private ShowType showType = ShowType.Modal;
    private String targetKey;
    private StyleCss inlineStyleCss;

    public ShowType getShowType() {
        return showType;
    }

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }

    public String getTargetKey() {
        return targetKey;
    }

    public void setTargetKey(String targetKey) {
        this.targetKey = targetKey;
    }

    public StyleCss getInlineStyleCss() {
        return inlineStyleCss;
    }

    public void setInlineStyleCss(StyleCss inlineStyleCss) {
        this.inlineStyleCss = inlineStyleCss;
    }

    /** Where a floating form shows is the browser's concern. */
    public void setFloatingDirection(FloatingDirection direction) {
    }

    /** Whether a placeholder shows while the form loads is the browser's concern. */
    public void setPlaceholder(boolean placeholder) {
    }
}
