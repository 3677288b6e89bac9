// Stand-in for the HR platform's extension point proxy factory: no customer extension is installed here.
package kd.hr.hbp.business.service.diff;

public class HRPlugInProxyFactory {

    /** A proxy over the standard service for the extension point named extPoint. */
    public static <T> HRPluginProxy<T> create(T standard, Class<T> type, String extPoint, Object filter) {
        return new HRPluginProxy<>(standard);
    }
}
