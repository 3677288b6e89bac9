// Stand-in for the host's languages: the stand-in runs in one.
package kd.bos.lang;

public enum Lang {
    zh_CN;

    public static Lang get() {
        return zh_CN;
    }
}
