/*
 * Holds a single region code, kept as a plain string.
 */
package app.data.model.dto;

public class RegionInfo {
    /**
     * 地区
     */
    public String regioncode;

}
