/*
 * Holds one shared instance, reached through getInstance, and no other members.
 */
package kd.tsc.tsirm.business.domain.talentpool.service;

/**
 * 人才库共享
 */
public class TalentSharHelper {

    private static final TalentSharHelper INSTANCE = new TalentSharHelper();

    public static TalentSharHelper getInstance() {
        return INSTANCE;
    }
}
