// Stand-in for the host's vector icon control.
package kd.bos.form.control;

public class Vector extends Control {
}
