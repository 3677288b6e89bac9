package kd.tsc.tsirm.business.domain.intv.service.urge;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer of an urge: whether it was sent, and why not.
 */
public class IntvUrgeResultEntity {

    public List<String> showMessages = new ArrayList<>();

    public boolean isUrgeCheckRes() {
        return showMessages.isEmpty();
    }
}
