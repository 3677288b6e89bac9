package kd.tsc.tsirm.business.domain.stdrsm.util;

import java.util.List;

import com.alibaba.fastjson.JSON;

import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.tsc.tsirm.business.domain.stdrsm.sendmessage.pojo.Recipient;
import kd.tsc.tsirm.common.util.talentpool.ViewUtils;

/**
 * 候选人详情页工具: the recipients of a message as rows of the recipients form's card entry "candidate".
 */
public class CandidateDetailPageHelper {

    private static final String ENTRY = "candidate";

    private CandidateDetailPageHelper() {
    }

    /** One row per recipient: stdrsmid, candidatename, phone, email, photo; loaded as the form's own data, not as changes. */
    public static void setRecipientInfo(List<Recipient> recipients, AbstractFormDataModel model) {
        model.deleteEntryData(ENTRY);
        model.beginInit();
        TableValueSetter setter = new TableValueSetter();
        for (String field : new String[]{"stdrsmid", "candidatename", "phone", "email", "photo"}) {
            setter.addField(field);
        }
        recipients.forEach(recipient -> setter.addRow(recipient.getId(), recipient.getName(), recipient.getPhone(),
                recipient.getEmail(), recipient.getPhoto()));
        model.batchCreateNewEntryRow(ENTRY, setter);
        model.endInit();
    }

    /**
     * Drops the recipient of the deleted row from the page's cached recipients, counts the candidates as
     * changed, and gives how many recipients are left.
     */
    public static int refreshStdRsmCache(IFormView view, int deletedRow) {
        IPageCache pageCache = view.getPageCache();
        List<Recipient> recipients = JSON.parseArray(pageCache.get("recipients"), Recipient.class);
        recipients.remove(deletedRow);
        pageCache.put("recipients", JSON.toJSONString(recipients));
        pageCache.put("recipientsSize", String.valueOf(recipients.size()));
        ViewUtils.setDataChangedFieldInPageCache(pageCache, ENTRY);
        return recipients.size();
    }
}
