// Stand-in for the recruitment base data's evaluation form option: a choice of a question, as the form control's JSON reads it.
package kd.tsc.tsrbd.common.entity.evalform;

public class OptionGroup {

    private String sId;
    private String name;
    private int index;
    private Boolean checked;

    public String getsId() {
        return sId;
    }

    public void setsId(String sId) {
        this.sId = sId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setChecked(Boolean checked) {
        this.checked = checked;
    }
}
