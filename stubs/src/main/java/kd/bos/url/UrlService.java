// Stand-in for the host's URL service: the web address of this machine's host, set by the system property kd.domain.contexturl.
package kd.bos.url;

public class UrlService {

    public static String getDomainContextUrl() {
        return System.getProperty("kd.domain.contexturl", "http://localhost:8080/ierp");
    }
}
