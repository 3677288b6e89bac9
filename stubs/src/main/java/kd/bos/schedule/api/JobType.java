// Stand-in for the host's job types: the stand-in's scheduler runs every job at once.
package kd.bos.schedule.api;

public enum JobType {
    REALTIME
}
