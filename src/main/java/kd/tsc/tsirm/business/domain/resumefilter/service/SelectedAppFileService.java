package kd.tsc.tsirm.business.domain.resumefilter.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.tsc.tsirm.business.domain.appfile.AppFileDataHelper;

/**
 * 选中的投递档案 (tsirm_selectedappfile): the chosen application files, kept as a JSON id list in the page cache under
 * "appFileIds" (first taken from the custom param of that name), and shown one card each in "entryentity".
 */
public class SelectedAppFileService {

    private static final String APP_FILE_IDS = "appFileIds";
    private static final String ENTRY = "entryentity";
    /** Custom params (Boolean) that show or hide the controls of the same keys. */
    private static final String[] VISIBLE_PARAMS = {"cardentryfixrowap1", "deleteap", "cardentryfixrowap", "labelap"};

    private static final SelectedAppFileService INSTANCE = new SelectedAppFileService();

    private SelectedAppFileService() {
    }

    public static SelectedAppFileService getInstance() {
        return INSTANCE;
    }

    /** Shows the controls the params ask for and one card for each chosen file. */
    public void initAppFileInfo(IFormView view) {
        for (String key : VISIBLE_PARAMS) {
            Object visible = view.getFormShowParameter().getCustomParam(key);
            if (visible instanceof Boolean) {
                view.setVisible((Boolean) visible, key);
            }
        }
        List<Long> appFileIds = getSelectedAppFileIds(view);
        view.getPageCache().put(APP_FILE_IDS, SerializationUtils.toJsonString(appFileIds));
        IDataModel model = view.getModel();
        model.deleteEntryData(ENTRY);
        if (appFileIds.isEmpty()) {
            return;
        }
        DynamicObject[] appFiles = AppFileDataHelper.queryAppFileNameAndPhoto(appFileIds);
        model.batchCreateNewEntryRow(ENTRY, appFiles.length);
        for (int row = 0; row < appFiles.length; row++) {
            model.setValue("appfileid", appFiles[row].getPkValue(), row);
            model.setValue("appfilename", appFiles[row].getString("name"), row);
            model.setValue("positionname", appFiles[row].getString("position.name"), row);
        }
    }

    /** The chosen files: those cached, else those the form was opened with; never null. */
    public List<Long> getSelectedAppFileIds(IFormView view) {
        String ids = view.getPageCache().get(APP_FILE_IDS);
        if (ids == null) {
            ids = (String) view.getFormShowParameter().getCustomParam(APP_FILE_IDS);
        }
        return ids == null ? new ArrayList<>() : SerializationUtils.fromJsonStringToList(ids, Long.class);
    }

    public String getSelectedAppFileIdListStr(IFormView view) {
        return SerializationUtils.toJsonString(getSelectedAppFileIds(view));
    }

    /** Takes the files in the JSON id list as the chosen ones; a refresh shows them. */
    public void updateAppFileInfo(IFormView view, String appFileIdsJson) {
        view.getPageCache().put(APP_FILE_IDS, appFileIdsJson);
    }

    /** Drops the files of the selected cards from the choice and shows the rest. */
    public void deleteAppFiles(IFormView view) {
        int[] selectRows = ((EntryGrid) view.getControl(ENTRY)).getSelectRows();
        List<Long> appFileIds = getSelectedAppFileIds(view);
        for (int row : selectRows) {
            appFileIds.remove(Long.valueOf(view.getModel().getEntryRowEntity(ENTRY, row).getLong("appfileid")));
        }
        updateAppFileInfo(view, SerializationUtils.toJsonString(appFileIds));
        view.invokeOperation("refresh");
    }
}
