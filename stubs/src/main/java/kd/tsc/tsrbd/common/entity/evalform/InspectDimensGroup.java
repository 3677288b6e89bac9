// Stand-in for the recruitment base data's evaluation form dimension: a titled group of questions, as the form control's JSON reads it.
package kd.tsc.tsrbd.common.entity.evalform;

import java.util.List;

public class InspectDimensGroup {

    private String id;
    private String title;
    private String description;
    private int index;
    private List<SubjectGroup> content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public List<SubjectGroup> getContent() {
        return content;
    }

    public void setContent(List<SubjectGroup> content) {
        this.content = content;
    }
}
