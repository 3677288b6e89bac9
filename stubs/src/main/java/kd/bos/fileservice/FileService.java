// Stand-in for the host's file service; nothing stores files through it here.
package kd.bos.fileservice;

public class FileService {
}
