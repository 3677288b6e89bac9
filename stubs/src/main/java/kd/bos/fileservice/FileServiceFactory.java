// Stand-in for the host's file service factory.
package kd.bos.fileservice;

public class FileServiceFactory {

    private static final FileService ATTACHMENTS = new FileService();

    public static FileService getAttachmentFileService() {
        return ATTACHMENTS;
    }
}
