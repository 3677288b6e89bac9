/*
 * Generates test data in the background from a form button. It first checks the current account
 * against a fixed allow-list, then reads a count, a job count, an entity key and optional position
 * and employee id strings from the form model, and dispatches on the entity key. Position and
 * candidate generation split the count into equal batches and submit one job per batch to a shared
 * cached thread pool, so the click returns before any job finishes. A third key instead pushes
 * fixed id batches through the certificate usage update.
 */
package kd.tsc.tsirm.formplugin.web;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsirm.business.domain.genedatautil.GenerateCandidateJob;
import kd.tsc.tsirm.business.domain.genedatautil.GenerateDataJob;
import kd.tsc.tsirm.business.license.TSIRMCertCommonHelper;

public class DataGeneratingPlugin extends HRDynamicFormBasePlugin {

    private static final Log logger = LogFactory.getLog(DataGeneratingPlugin.class);

    /**
     * The pool is static, so every instance of this plugin submits into the same named pool, and
     * jobs keep running after the form that started them.
     */
    private static final ThreadPool THREAD_POOL = ThreadPools.newCachedThreadPool("TscDataGenerate");

    @Override
    public void registerListener(EventObject evt) {
        // Only this button is wired, so click below runs for it alone.
        this.addClickListeners("buttonap");
    }

    @Override
    public void click(EventObject evt) {
        // Accounts not in the list are logged and ignored, so no data is generated for them.
        String accountId = RequestContext.getOrCreate().getAccountId();
        List<String> accountIdList = Lists.newArrayList("1743620526296796160", "1743651961875466240", "1744258971658618880", "1744868091503839232", "1757181178021939200", "1775519997548824576", "1793627883093100544", "1905741561468029952");
        if (!accountIdList.contains(accountId)) {
            logger.info("accountId:{} cannot generate data", accountId);
            return;
        }

        int number = this.getModel().getDataEntity().getInt("number");
        int jobCount = this.getModel().getDataEntity().getInt("jobcount");
        String entityKey = this.getModel().getDataEntity().getString("entitykey");
        String positionStr = this.getModel().getDataEntity().getString("positionstr");
        String employeeIdStr = this.getModel().getDataEntity(true).getString("employeeid");

        // Any entity key other than these three leaves the click without effect.
        if ("tsirm_position".equals(entityKey)) {
            this.generatePositionData(number, jobCount);
        } else if ("tsirm_appfile_viewm".equals(entityKey)) {
            this.generateCandidateData(number, jobCount, positionStr, employeeIdStr);
        } else if ("tsirm_appfile_view".equals(entityKey)) {
            // Ids are a fixed base plus 0..600000 inclusive. A new batch starts whenever i is a
            // multiple of 1000, which gives 601 batches: 600 of 1000 ids and a last one holding
            // only base + 600000.
            List<List<Long>> batchIds = new ArrayList<>(1000);
            List<Long> pidsTemp = new ArrayList<>(2000);
            for (int i = 0; i <= 600000; i++) {
                if (i % 1000 == 0) {
                    pidsTemp = new ArrayList<>(2000);
                    batchIds.add(pidsTemp);
                }
                pidsTemp.add(1000_0000_0000_0300000L + i);
            }
            for (List<Long> pids : batchIds) {
                // Each batch is updated on its own, so a failure is logged without stopping the
                // remaining batches.
                try {
                    Map<String, Object> updateUsedCertCountMap = TSIRMCertCommonHelper.updateUsedCertCount("2+TXFE9NU13A", "tsirm_stdrsm", pids);
                    logger.info("updateUsedCertCountMap:{}", updateUsedCertCountMap);
                } catch (Exception exception) {
                    logger.error(exception);
                }
            }
        }
    }

    private void generateCandidateData(int number, int jobCount, String positionIdStr, String employeeIdStr) {
        // A blank employee string leaves the list empty. Otherwise every comma-separated part must
        // parse as a long, or parseLong throws before any job is submitted.
        List<Long> employeeIdList = new ArrayList<>();
        if (!HRStringUtils.isBlank(employeeIdStr)) {
            employeeIdList = Stream.of(employeeIdStr.split(",")).map(Long::parseLong).collect(Collectors.toList());
        }

        String[] positionIds = positionIdStr.split(",");
        // Integer division drops the remainder: number 1000 and jobCount 3 give three jobs of 333,
        // 999 in total. A jobCount of 0 throws ArithmeticException.
        int batchSize = number / jobCount;
        int length = positionIds.length;
        for (int i = 0; i < jobCount; i++) {
            try {
                // Positions are assigned round-robin: with two position ids, jobs 0, 2 and 4 get
                // the first and jobs 1 and 3 get the second.
                int j = i % length;
                GenerateCandidateJob job = new GenerateCandidateJob(batchSize, positionIds[j], employeeIdList);
                THREAD_POOL.execute(job);
            } catch (Exception exception) {
                logger.error(exception);
            }
            logger.info("i:{}", i);
        }
    }

    public void generatePositionData(int number, int jobCount) {
        // Job i receives the bounds i * batchSize and (i + 1) * batchSize. With number 10 and
        // jobCount 3 the jobs get 0–3, 3–6 and 6–9, and nothing beyond 9 is passed. The same
        // remainder and zero rules apply as for candidates.
        int batchSize = number / jobCount;
        for (int i = 0; i < jobCount; i++) {
            GenerateDataJob job = new GenerateDataJob(i * batchSize, (i + 1) * batchSize);
            THREAD_POOL.execute(job);
        }
    }
}
