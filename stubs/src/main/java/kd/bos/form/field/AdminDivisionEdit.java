// Stand-in for the host's administrative division field.
package kd.bos.form.field;

public class AdminDivisionEdit extends FieldEdit {
}
