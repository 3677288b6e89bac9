// Stand-in for the host's multilingual text: the stand-in keeps one language, so it is one text.
package kd.bos.dataentity.entity;

public class LocaleString {

    private final String localeValue;

    public LocaleString(String localeValue) {
        this.localeValue = localeValue;
    }

    public String getLocaleValue() {
        return localeValue;
    }

    @Override
    public String toString() {
        return localeValue;
    }
}
