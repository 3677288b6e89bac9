package kd.tsc.tsirm.business.domain.advert.service.state;

import kd.bos.form.IFormView;

/**
 * An advert page with the state that lays it out.
 */
public class PageAdvertContext {

    private final AdvertPageViewState state;

    private final IFormView view;

    public PageAdvertContext(AdvertPageViewState state, IFormView view) {
        this.state = state;
        this.view = view;
    }

    public void changePageByState() {
        state.changePage(view);
    }
}
