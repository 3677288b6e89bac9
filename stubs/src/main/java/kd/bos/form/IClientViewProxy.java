// Stand-in for the host's client proxy: what the view sends to the browser about a control's properties.
package kd.bos.form;

public interface IClientViewProxy {

    void setFieldProperty(String key, String property, Object value);
}
