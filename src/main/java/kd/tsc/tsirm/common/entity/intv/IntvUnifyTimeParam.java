package kd.tsc.tsirm.common.entity.intv;

import kd.bos.form.IFormView;

/**
 * What a batch assignment of interview times works in: the page that assigns, and whether the times were given one by one.
 */
public class IntvUnifyTimeParam {

    private final IFormView view;
    private final boolean single;

    public IntvUnifyTimeParam(IFormView view, boolean single) {
        this.view = view;
        this.single = single;
    }
}
