// Stand-in for the host's kinds of confirm box.
package kd.bos.form;

public enum ConfirmTypes {
    Default, Save
}
