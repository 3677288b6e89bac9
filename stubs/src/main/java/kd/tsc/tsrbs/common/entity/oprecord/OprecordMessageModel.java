// Stand-in for the recruitment services' operation record message: who did what to which business object, and when.
package kd.tsc.tsrbs.common.entity.oprecord;

import java.util.Date;

public class OprecordMessageModel {

    private long modelId;
    private long operator;
    private String operatorname;
    private String bizobjname;
    private String bizentry;
    private long bizobj;
    private String opnumber;
    private Date optime;
    private String oprtext;

    public long getModelId() {
        return modelId;
    }

    public void setModelId(long modelId) {
        this.modelId = modelId;
    }

    public long getOperator() {
        return operator;
    }

    public void setOperator(long operator) {
        this.operator = operator;
    }

    public String getOperatorname() {
        return operatorname;
    }

    public void setOperatorname(String operatorname) {
        this.operatorname = operatorname;
    }

    public String getBizobjname() {
        return bizobjname;
    }

    public void setBizobjname(String bizobjname) {
        this.bizobjname = bizobjname;
    }

    public String getBizentry() {
        return bizentry;
    }

    public void setBizentry(String bizentry) {
        this.bizentry = bizentry;
    }

    public long getBizobj() {
        return bizobj;
    }

    public void setBizobj(long bizobj) {
        this.bizobj = bizobj;
    }

    public String getOpnumber() {
        return opnumber;
    }

    public void setOpnumber(String opnumber) {
        this.opnumber = opnumber;
    }

    public Date getOptime() {
        return optime;
    }

    public void setOptime(Date optime) {
        this.optime = optime;
    }

    public String getOprtext() {
        return oprtext;
    }

    public void setOprtext(String oprtext) {
        this.oprtext = oprtext;
    }
}
