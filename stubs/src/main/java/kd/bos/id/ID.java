// Stand-in for the host's id service: long ids that grow from above the largest loaded id.
package kd.bos.id;

import java.util.concurrent.atomic.AtomicLong;

public class ID {

    private static final AtomicLong NEXT = new AtomicLong(100000L);

    public static long genLongId() {
        return NEXT.incrementAndGet();
    }

    public static void above(long id) {
        NEXT.accumulateAndGet(id, Math::max);
    }
}
