package kd.tsc.tsirm.common.entity.intv;

/**
 * A candidate shown in a group of a group interview.
 */
public class AppfileUserForGroup extends AppFileUser {
}
