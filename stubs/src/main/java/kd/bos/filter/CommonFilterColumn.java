// Stand-in for the host's common filter column of a list's filter panel.
package kd.bos.filter;

public class CommonFilterColumn extends FilterColumn {

    public CommonFilterColumn(String fieldName) {
        super(fieldName);
    }

    /** Single or multiple choice is the browser's concern. */
    public void setMulti(boolean multi) {
    }

    /** A column a plugin made, rather than one the metadata gave. */
    public void setCustom(boolean custom) {
    }
}
