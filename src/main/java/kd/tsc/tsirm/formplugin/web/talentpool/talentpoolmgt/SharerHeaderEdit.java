/*
 * A list plugin whose registerListener and click overrides only pass through to AbstractListPlugin
 * and whose afterCreateNewData does nothing; it holds a TalentSharHelper taken from getInstance.
 */
package kd.tsc.tsirm.formplugin.web.talentpool.talentpoolmgt;

import java.util.EventObject;

import kd.bos.list.plugin.AbstractListPlugin;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentSharHelper;

public class SharerHeaderEdit  extends AbstractListPlugin {

    private final TalentSharHelper talentSharHelper = TalentSharHelper.getInstance();

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
    }
}
