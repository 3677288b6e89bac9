// Stand-in for the host's organisation field.
package kd.bos.form.field;

public class OrgEdit extends BasedataEdit {
}
