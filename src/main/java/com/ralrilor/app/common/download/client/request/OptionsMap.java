/*
 * Maps option keys to OptionValue string arrays. setOption splits the value of the header and
 * index-out keys on newlines into several strings and stores any other key's value as one string,
 * and toJsonArray turns a stored value into a JSON array.
 */
package com.ralrilor.app.common.download.client.request;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;

public class OptionsMap extends HashMap<String, OptionsMap.OptionValue> {

    /**
     * Returns the value previously stored under the key, or null if there was none, as HashMap.put
     * does; a later call for the same key replaces the earlier value rather than merging with it.
     */
    public OptionValue setOption(String key, String value) {

        if (Objects.equals(key, "header") || Objects.equals(key, "index-out")) {
            // For example, "a\nb" becomes ["a", "b"] and text without a newline becomes one
            // element; String.split drops trailing empty strings, so "a\n" gives just ["a"].
            String[] values = value.split("\\n");
            // only these keys may carry several values
            if (!Objects.equals(key, "header") && !Objects.equals(key, "index-out")) {
                throw new IllegalArgumentException("Cannot have multiple options for " + key);
            }
            return put(key, new OptionValue(values));
        } else {
            return put(key, new OptionValue(value));
        }
    }


    public static class OptionValue implements Serializable {

        public final String[] values;

        public OptionValue(String... values) {
            this.values = values;
        }

        /**
         * Compares the arrays element by element, so values holding the same strings in the same
         * order are equal, and hashCode agrees with this.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || OptionValue.class != o.getClass()) return false;
            OptionValue that = (OptionValue) o;
            return Arrays.equals(values, that.values);
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(values);
        }

        public JSONArray toJsonArray() {
            JSONArray ret = new JSONArray();
            for (String s : values) {
                ret.put(s);
            }
            return ret;
        }
    }

}
