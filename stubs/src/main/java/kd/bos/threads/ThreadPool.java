// Stand-in for the host's thread pool: the work runs at once on the caller's thread, so a run's log keeps its order.
package kd.bos.threads;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class ThreadPool {

    public void execute(Runnable work) {
        work.run();
    }

    public <T> Future<T> submit(Callable<T> work) {
        FutureTask<T> task = new FutureTask<>(work);
        task.run();
        return task;
    }
}
