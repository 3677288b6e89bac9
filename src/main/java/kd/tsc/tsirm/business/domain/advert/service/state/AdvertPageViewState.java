package kd.tsc.tsirm.business.domain.advert.service.state;

import kd.bos.form.IFormView;

/**
 * A state of an advert page: which buttons and fields the page shows for its data and status.
 */
public interface AdvertPageViewState {

    void changePage(IFormView view);
}
