// Stand-in for the host's temporary file cache; nothing reads or writes it here.
package kd.bos.cache;

public class TempFileCache {
}
