// Stand-in for the Kingdee Cosmic platform (i18n resources): gives the default text (no translations).
package kd.bos.dataentity.resource;

import kd.bos.dataentity.entity.LocaleString;

public class ResManager {

    /** The text, with its args put in: "{0}", "{1}"... placeholders by index, else String.format. */
    public static String loadKDString(String description, String resourceId, String systemType, Object... args) {
        if (args == null || args.length == 0) {
            return description;
        }
        if (!description.contains("{0}")) {
            return String.format(description, args);
        }
        String text = description;
        for (int i = 0; i < args.length; i++) {
            text = text.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return text;
    }

    public static LocaleString getLocaleString(String description, String resourceId, String systemType) {
        return new LocaleString(description);
    }
}
