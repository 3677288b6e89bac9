// Stand-in for the HR platform's list plugin base: a plain subclass of the host's.
package kd.hr.hbp.formplugin.web;

import kd.bos.list.plugin.AbstractListPlugin;

public class HRCoreBaseList extends AbstractListPlugin {
}
