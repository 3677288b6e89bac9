// Stand-in for the recruitment base data's evaluation form question, as the form control's JSON reads it.
package kd.tsc.tsrbd.common.entity.evalform;

import java.util.List;

public class SubjectGroup {

    private String qId;
    private String qTitle;
    private String qDesc;
    private boolean isReqComment;
    private boolean isRequired;
    private String type;
    private boolean isHaveComment;
    private int index;
    private List<OptionGroup> items;
    private String subAnswer;
    private String subComment;

    public String getqId() {
        return qId;
    }

    public void setqId(String qId) {
        this.qId = qId;
    }

    public void setqTitle(String qTitle) {
        this.qTitle = qTitle;
    }

    public void setqDesc(String qDesc) {
        this.qDesc = qDesc;
    }

    public void setIsReqComment(boolean isReqComment) {
        this.isReqComment = isReqComment;
    }

    public void setIsRequired(boolean isRequired) {
        this.isRequired = isRequired;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setIsHaveComment(boolean isHaveComment) {
        this.isHaveComment = isHaveComment;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public List<OptionGroup> getItems() {
        return items;
    }

    public void setItems(List<OptionGroup> items) {
        this.items = items;
    }

    public void setSubAnswer(String subAnswer) {
        this.subAnswer = subAnswer;
    }

    public void setSubComment(String subComment) {
        this.subComment = subComment;
    }
}
