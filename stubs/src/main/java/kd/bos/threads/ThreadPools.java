// Stand-in for the host's thread pool factory.
package kd.bos.threads;

public class ThreadPools {

    public static ThreadPool newCachedThreadPool(String name) {
        return new ThreadPool();
    }
}
