package kd.tsc.tsirm.common.constants.intv;

/**
 * Constants of the interview forms.
 */
public interface TssrmIntvFormConstants {

    /** Cancelling interviews in batch. */
    interface CancelAppFileIntv {
        /** The most tasks one batch cancel takes. */
        int MAX_INTV_CANCEL_PEOPLE_NUMBER = 100;
    }
}
