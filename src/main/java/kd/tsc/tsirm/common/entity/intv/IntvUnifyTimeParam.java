package kd.tsc.tsirm.common.entity.intv;

import kd.bos.form.IFormView;

/**
 * What a batch assignment of interview times works in: the page that assigns, and whether the times were given one
 * by one (the batch assignment here reads neither, so only the constructor is called).
 */
public class IntvUnifyTimeParam {

    public IntvUnifyTimeParam(IFormView view, boolean single) {
    }
}
