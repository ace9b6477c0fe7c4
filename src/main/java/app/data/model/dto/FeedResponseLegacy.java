/*
 * Code, message and FeedPage reply, field for field like FeedResponse.
 */
package app.data.model.dto;

public class FeedResponseLegacy {
    public int code;
    public String msg;
    public FeedPage data;
}
