/*
 * Same code, message and FeedPage shape as FeedPageResponse, without parceling.
 */
package app.data.model.dto;

public class FeedResponse {
    public int code;
    public String msg;
    public FeedPage data;
}
