// Stand-in for the HR platform's base data edit form plugin base: a plain subclass of the host's.
package kd.hr.hbp.formplugin.web;

import kd.bos.form.plugin.AbstractFormPlugin;

public class HRDataBaseEdit extends AbstractFormPlugin {
}
