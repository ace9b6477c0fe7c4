/*
 * Wraps the root path string carried in BaseResponse's baseData.
 */
package app.data.model.dto;

public class ChannelRoot {
    public String rootPath;
}
