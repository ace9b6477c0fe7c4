/*
 * Pairs a matched search string with an associated URL.
 */
package app.data.model.dto;

public class SearchMatch {
    public String match;
    public String ybUrl;
}
