package kd.tsc.tsirm.formplugin.web.talentpool.talentpoolmgt;

import kd.bos.mvc.list.ListDataProvider;

/**
 * 个人人才库列表数据提供器: reads the pool rows as the standard list provider does.
 */
public class TalentPoolMgtPriListDataProvider extends ListDataProvider {
}
