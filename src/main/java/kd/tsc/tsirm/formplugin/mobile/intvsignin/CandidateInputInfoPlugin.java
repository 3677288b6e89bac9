/*
 * Runs a mobile interview sign-in form in which a candidate types a phone number and sees one of
 * three panels: the input panel, a success panel with position, time and site, or a fail panel
 * that repeats the number. The click handler normalises and checks the number, then looks up the
 * application file through the helper classes. A found candidate with a flag other than -1 leads
 * to signInSuccessful and then rePosition; anything else leads to signInFail. Every visibility
 * change shows one flex panel and hides the other two. The phone error label is set only on a
 * format error and cleared on any property change or on re-sign-in.
 */
package kd.tsc.tsirm.formplugin.mobile.intvsignin;

import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.intv.service.intvsignin.IntvGroupCandidateHelper;
import kd.tsc.tsirm.business.domain.intv.service.intvsignin.IntvMethodHelper;
import kd.tsc.tsirm.business.domain.intv.service.intvsignin.IntvPositionHelper;
import kd.tsc.tsirm.business.domain.intv.service.intvsignin.SignInStatusHelper;

public class CandidateInputInfoPlugin extends AbstractFormPlugin {
    public static final String TELEPHONEFIELD = "telephonefield";
    public static final String SHOWPHONE      = "showphone";
    public static final String RE_BUTTONAP    = "rebuttonap";
    public static final String SIGNINPHONEFLEX= "signinphoneflex";
    public static final String SUCCESSFLEX    = "successflex";
    public static final String FAILFLEX       = "failflex";
    public static final String POSITIONNAME   = "positionname";
    public static final String INTVTIME       = "intvtime";
    public static final String INTVSITE       = "intvsite";
    public static final String PHONEERROR     = "phoneerror";

    public static final String PHONE_NULL     = "";
    public static final String STR            = "-";
    /**
     * Pattern.matches must match the whole string: an optional "+", one to three digits and a
     * dash, then at most one whitespace, then "1" and ten more digits; for example
     * "+86-12345678901" matches through both parts.
     */
    public static final String PHONE_RULE     = "(\\+\\d{1,3}-)?\\s?1\\d{10}";

    /**
     * rePosition compares the interview method string with these localized texts using equals, so
     * a match depends on the method text equalling the label in the current language.
     */
    public static String getVideoInterview() {
        return ResManager.loadKDString("视频面试", "CandidateInputInfoPlugin_0", "tsc-tsirm-formplugin");
    }

    public static String getPhoneInterview() {
        return ResManager.loadKDString("电话面试", "CandidateInputInfoPlugin_1", "tsc-tsirm-formplugin");
    }

    public static String getInterview() {
        return ResManager.loadKDString("现场面试", "CandidateInputInfoPlugin_2", "tsc-tsirm-formplugin");
    }

    public void registerListener(EventObject e) {
        super.registerListener(e);

        // Both button keys are sent to click(), which tells them apart by the same literal keys.
        this.addClickListeners(new String[]{"buttonap", "rebuttonap"});
    }

    public void beforeBindData(EventObject e) {

        super.beforeBindData(e);

        //初始化界面
        this.getView().setVisible(Boolean.TRUE, new String[]{SIGNINPHONEFLEX});
        // Starting state: only the phone input panel is visible.
        this.getView().setVisible(Boolean.FALSE, new String[]{SUCCESSFLEX, FAILFLEX});

    }

    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        if ("buttonap".equals(key)) {
            DynamicObject dataEntity = this.getModel().getDataEntity();
            String telephonefield = (String)dataEntity.get(TELEPHONEFIELD);
            //手机号不能为空
            if(HRStringUtils.isEmpty(telephonefield)){
                this.getView().showTipNotification(ResManager.loadKDString("请按要求填写\"手机号\"。","CandidateInputInfoPlugin_3","tsc-tsirm-formplugin"));
                // Returning here leaves the input panel visible and makes no lookup.
                return;
            }
            //如果手机号中没有“-”,插入“-”
            StringBuilder sb = new StringBuilder(telephonefield) ;
            String finalPhone = null;

            // 有可能手机号中有“-”，也有可能没有“-”，没有“-”就插入
            if(sb.indexOf("-") == -1 && sb.length() >= 3){
                finalPhone = sb.insert(3,"-").toString();
            }else{
                finalPhone = sb.toString();
            }

            //验证手机号的格式是否合理
            boolean matches = Pattern.matches(PHONE_RULE, finalPhone);
            // On a format error only the error label changes and the input panel stays in place;
            // propertyChanged or the rebuttonap button clears the message.
            if(!matches){
                Label phoneErrorLabel = (Label)this.getControl(PHONEERROR);
                phoneErrorLabel.setText(ResManager.loadKDString("手机号格式错误","CandidateInputInfoPlugin_4","tsc-tsirm-formplugin"));
                return ;
            }

            //根据手机号获取appfileId list
            List<Long> appfileIdList = new IntvGroupCandidateHelper().selectAppfileIdList(finalPhone);

            //根据手机号，返回参加此次面试的候选人信息
            DynamicObject[] candidate = new IntvGroupCandidateHelper().selectCandidate(appfileIdList);

            //根据appfildId 获得 signinstatus
            Long appfileId = new IntvGroupCandidateHelper().selectAppfileID(appfileIdList);
            // This flag decides the outcome together with the candidate array: -1 means sign-in
            // fails, and any other value is passed on to update the sign-in status.
            int candidateFlag = new IntvMethodHelper().getCandidateFlag(appfileId);

            //获得面试方式
            String intvMethod = new IntvMethodHelper().getIntvMethod(appfileId);

            //返回提示信息
            //根据逻辑，如果手机号为空 已经判断，不会进入。所以不用考虑手机号为空的情况
            if(candidate == null || candidate.length == 0 || candidateFlag == -1){//手机号不正确,签到失败
                // A null or empty candidate array, or a flag of -1, ends here.
                signInFail(telephonefield);
            }else{//签到成功
                //根据appfileId获得所报的职位
                String position = new IntvPositionHelper().selectIntvPositionById(appfileId);

                //签到成功，根据候选人所报的职位和面试时间显示界面
                signInSuccessful(appfileId,position,candidateFlag);

                //根据intvMethod显示面试地点
                rePosition(intvMethod,appfileId);
            }

        }
        if ("rebuttonap".equals(key)) {
            //重新签到

            //初始化界面
            this.getView().setVisible(Boolean.TRUE, new String[]{SIGNINPHONEFLEX});
            // Restores the starting panels; the phone field value itself is left as it was.
            this.getView().setVisible(Boolean.FALSE, new String[]{SUCCESSFLEX, FAILFLEX});
            //清除提示信息
            Label phoneErrorLabel = (Label)this.getControl(PHONEERROR);
            phoneErrorLabel.setText("");
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Every property change on the form clears the error label, not only a change to the phone
        // field.
        super.propertyChanged(e);
        //用户修改手机号，清空提示信息
        Label phoneErrorLabel = (Label)this.getControl(PHONEERROR);
        phoneErrorLabel.setText("");
    }

    /**
     * Picks the text for the site label from the interview method. A video interview shows the
     * candidate's video address, a phone interview shows a fixed message and an on-site interview
     * shows the address. For any other value, including null, the label is left unchanged.
     */
    public void rePosition(String intvMethod,Long appfileId){
        if(getVideoInterview().equals(intvMethod)){ //视频面试

            Label lbPositionSite = this.getControl(INTVSITE);
            lbPositionSite.setText(new IntvMethodHelper().getCandatevedioaddress(appfileId));

        } else if(getPhoneInterview().equals(intvMethod)){//电话面试
            Label lbPositionSite = this.getControl(INTVSITE);
            lbPositionSite.setText(ResManager.loadKDString("电话面试，无面试地址","CandidateInputInfoPlugin_5","tsc-tsirm-formplugin"));

        }else if(getInterview().equals(intvMethod)){//现场面试
            Label lbPositionSite = this.getControl(INTVSITE);
            lbPositionSite.setText(new IntvMethodHelper().getAddress(appfileId));
        }
    }

    /**
     * Writes the sign-in status for the application file first, then shows the success panel,
     * fills the position label and fills the interview time formatted with the field format of the
     * intvtime property on tsirm_appfiletask.
     */
    public void signInSuccessful(Long appfileId,String position,int candidateFlag){
        //修改signinstatus
        new SignInStatusHelper().updateSignInStatus(appfileId,candidateFlag);

        this.getView().setVisible(Boolean.TRUE, new String[]{SUCCESSFLEX});
        this.getView().setVisible(Boolean.FALSE, new String[]{SIGNINPHONEFLEX, FAILFLEX});

        //根据候选人获取面试时间
        Date intvTime = new IntvMethodHelper().getIntvTime(appfileId);
        String date2Str = HRInteDateTimeUtil.formatDate("tsirm_appfiletask", "intvtime", intvTime);

        Label lbPositionName = (Label)this.getControl(POSITIONNAME);
        lbPositionName.setText(position);

        Label lbPositionTime = (Label)this.getControl(INTVTIME);
        lbPositionTime.setText(date2Str);
    }

    /**
     * Shows the fail panel and puts the candidate's unchanged input into the showphone label, so
     * the candidate can see what was tried.
     */
    public void signInFail(String telephonefield){
        this.getView().setVisible(Boolean.TRUE, new String[]{FAILFLEX});
        this.getView().setVisible(Boolean.FALSE, new String[]{SIGNINPHONEFLEX, SUCCESSFLEX});

        //将FAILFLEX的手机号设置为候选人输入手机号
        Label showPhoneLabel = getView().getControl(SHOWPHONE);
        showPhoneLabel.setText(telephonefield);
    }
}
