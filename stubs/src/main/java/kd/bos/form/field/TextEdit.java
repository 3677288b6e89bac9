// Stand-in for the host's text field.
package kd.bos.form.field;

public class TextEdit extends FieldEdit {
}
