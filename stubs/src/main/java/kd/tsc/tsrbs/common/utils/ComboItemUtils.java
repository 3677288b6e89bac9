// Stand-in for the recruitment services' combo item utilities: enum constants as combo items (value = code, caption = value).
package kd.tsc.tsrbs.common.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.field.ComboItem;

public class ComboItemUtils {

    public static List<ComboItem> setComboItem(Enum<?>[] constants) {
        List<ComboItem> items = new ArrayList<>();
        for (Enum<?> constant : constants) {
            setComboItem(constant, items);
        }
        return items;
    }

    /** Adds the constant's item to items unless one with its code is there; null adds nothing. */
    public static List<ComboItem> setComboItem(Enum<?> constant, List<ComboItem> items) {
        if (constant != null) {
            String code = EnumUtils.read(constant, "getCode");
            if (items.stream().noneMatch(item -> code.equals(item.getValue()))) {
                ComboItem item = new ComboItem();
                item.setValue(code);
                item.setCaption(new LocaleString(EnumUtils.read(constant, "getValue")));
                items.add(item);
            }
        }
        return items;
    }
}
