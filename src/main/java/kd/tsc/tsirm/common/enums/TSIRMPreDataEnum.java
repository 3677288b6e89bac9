package kd.tsc.tsirm.common.enums;

/**
 * Preset interview methods (tsrbd_intvmethod, shipped in data/): 1010 on site, 1020 by phone, 1040 by video.
 */
public enum TSIRMPreDataEnum {
    KEY_1010(1010L),
    KEY_1020(1020L),
    KEY_1040(1040L);

    private final Long id;

    TSIRMPreDataEnum(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
