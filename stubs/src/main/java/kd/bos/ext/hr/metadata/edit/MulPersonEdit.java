// Stand-in for the HR platform's multi-person field: a multi-select base data field over users.
package kd.bos.ext.hr.metadata.edit;

import kd.bos.form.field.MulBasedataEdit;

public class MulPersonEdit extends MulBasedataEdit {
}
