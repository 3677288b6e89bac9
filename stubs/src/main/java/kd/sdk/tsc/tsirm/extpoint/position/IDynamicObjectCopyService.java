// Stand-in for the recruitment SDK's copy extension point: copies a source's data into the form being opened.
package kd.sdk.tsc.tsirm.extpoint.position;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;

public interface IDynamicObjectCopyService {

    void copy(IFormView view, IDataModel model);
}
