// Stand-in for the host's application registry: a form's app is the prefix of its number (tsirm_stdrsm -> tsirm).
package kd.bos.servicehelper.devportal;

public class BizAppServiceHelp {

    public static String getAppIdByFormNum(String formNum) {
        return formNum.substring(0, formNum.indexOf('_') < 0 ? formNum.length() : formNum.indexOf('_'));
    }
}
