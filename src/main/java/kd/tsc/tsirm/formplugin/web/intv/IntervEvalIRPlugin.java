package kd.tsc.tsirm.formplugin.web.intv;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IPageCache;
import kd.bos.form.cardentry.CardEntry;
import kd.tsc.tsrbs.common.enums.EvalStatusEnum;
import kd.tsc.tsrbs.common.enums.InterviewStatusEnum;

/**
 * The interview evaluation cards of one application file (tsirm_assessmentinhir): on each card, the fields of
 * as many interviewers as the task has, and the buttons each interviewer's evaluation allows.
 */
public class IntervEvalIRPlugin extends IntervEvalBasePlugin {

    /** A card holds the unnumbered fields and buttons of the first interviewer and the copies 1 to 9. */
    private static final int MAX_INTERVIEWERS = 10;

    /**
     * Slots past the task's interviewer count are hidden. An evaluation given can be viewed; one still to give,
     * while the interview is arranged, is evaluated by its interviewer, or by another on its behalf, who may also
     * urge it, and its candidate may be marked as not arrived. Opened from the offer pages, a card changes nothing.
     */
    @Override
    public void buttonShow(CardEntry cardEntry, DynamicObject[] dataEntitys, IPageCache pageCache) {
        boolean readOnly = pageCache.get("tssrm_assessment") != null;
        String evaluated = EvalStatusEnum.EVALUATED.getValue();
        String arranged = InterviewStatusEnum.ARRANGED.getValue();
        for (int row = 0; row < dataEntitys.length; row++) {
            DynamicObject card = dataEntitys[row];
            String count = pageCache.get(card.getString("appfiletask") + "interCount");
            int interviewers = count == null ? 0 : Integer.parseInt(count);
            boolean open = arranged.equals(card.getString("intvsts")) && !readOnly;
            List<String> shown = new ArrayList<>();
            List<String> hidden = new ArrayList<>();
            if (readOnly) {
                hidden.add("combofield");
            }
            for (int i = 0; i < MAX_INTERVIEWERS; i++) {
                String suffix = i == 0 ? "" : String.valueOf(i);
                if (i >= interviewers) {
                    for (String key : INTEVALKEYS) {
                        hidden.add(key + suffix);
                    }
                    for (String key : TOADDBUTTONKEY) {
                        hidden.add(key + suffix);
                    }
                    continue;
                }
                boolean done = evaluated.equals(card.getString("invtevlsts" + suffix));
                boolean own = "1".equals(card.getString("currentpermiss" + suffix));
                boolean pending = open && !done;
                (done ? shown : hidden).add("viewbtn" + suffix);
                (pending && own ? shown : hidden).add("uninsteadbutton" + suffix);
                (pending && !own ? shown : hidden).add("insteadbutton" + suffix);
                (pending && !own ? shown : hidden).add("urgebutton" + suffix);
                (pending ? shown : hidden).add("unarrived" + suffix);
            }
            cardEntry.setChildVisible(true, row, shown.toArray(new String[0]));
            cardEntry.setChildVisible(false, row, hidden.toArray(new String[0]));
        }
    }
}
