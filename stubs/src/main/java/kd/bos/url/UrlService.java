// Stand-in for the host's URL service: the web address the app is served under, from a setting.
package kd.bos.url;

public class UrlService {

    /** The system property "domain.contextUrl", by default this machine. */
    public static String getDomainContextUrl() {
        return System.getProperty("domain.contextUrl", "http://localhost:8080/ierp");
    }
}
