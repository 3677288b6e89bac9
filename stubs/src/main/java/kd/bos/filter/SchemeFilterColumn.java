// Stand-in for the host's filter scheme column of a list's filter panel.
package kd.bos.filter;

public class SchemeFilterColumn extends FilterColumn {

    public SchemeFilterColumn(String fieldName) {
        super(fieldName);
    }
}
