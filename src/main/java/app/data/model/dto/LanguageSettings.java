/*
 * A list of language options, each with a name, code and selection flag.
 */
package app.data.model.dto;

import java.util.List;

/**
 * 语言设置
 */
public class LanguageSettings {
    public static class LanguageOption {
        public String name;
        public String code;
        public boolean isSelect;
    }
    public int showLanguage;
    public List<LanguageOption> itemLanguage;
}
