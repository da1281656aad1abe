// Stand-in for the Kingdee Cosmic platform (form metadata): form captions by form id, in memory.
package kd.bos.form;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.LocaleString;

public class FormMetadataCache {

    private static final Map<String, String> CAPTIONS = new ConcurrentHashMap<>();

    /** The form's config; its caption is the one set with setCaption, else the form id itself. */
    public static FormConfig getFormConfig(String formId) {
        LocaleString caption = new LocaleString();
        caption.setLocaleValue(CAPTIONS.getOrDefault(formId, formId));
        return new FormConfig(caption);
    }

    /** Stand-in only: sets the caption of a form (the form metadata of the real platform). */
    public static void setCaption(String formId, String caption) {
        CAPTIONS.put(formId, caption);
    }

    /** Stand-in only: forgets all captions. */
    public static void clear() {
        CAPTIONS.clear();
    }
}
