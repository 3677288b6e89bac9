/*
 * Creates test positions numbered from from up to, but not including, to. All of them use the
 * current request's org as both creating and administrative org, and they are saved in one batch.
 */
package kd.tsc.tsirm.business.domain.genedatautil;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 测试数据生成: positions numbered from one bound up to the other, recruiting (positionstatus C) in the current org.
 */
public class GenerateDataJob implements Runnable {

    private final int from;
    private final int to;

    public GenerateDataJob(int from, int to) {
        this.from = from;
        this.to = to;
    }

    @Override
    public void run() {
        DynamicObject org = BusinessDataServiceHelper.loadSingle(RequestContext.get().getOrgId(), "bos_org");
        // A to not above from gives an empty array, and nothing is created.
        DynamicObject[] positions = new DynamicObject[Math.max(0, to - from)];
        for (int i = from; i < to; i++) {
            DynamicObject position = BusinessDataServiceHelper.newDynamicObject("tsirm_position");
            // %06d pads to six digits: i = 42 gives TESTPOS000042, stored at index i - from.
            position.set("number", String.format("TESTPOS%06d", i));
            position.set("name", "测试职位" + i);
            position.set("positionstatus", "C");
            position.set("createorg", org);
            position.set("adminorg", org);
            positions[i - from] = position;
        }
        SaveServiceHelper.save(positions);
    }
}
