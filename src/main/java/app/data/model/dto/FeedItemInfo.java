/*
 * One feed entry's text fields plus its channel, channel details and video source, without Parcel
 * support.
 */
package app.data.model.dto;

public class FeedItemInfo {
    public String title;
    public String uid;
    public String type;
    public String kind;
    public String pubDate;
    public String description;
    public String thumbnail;
    public ChannelBrief channel;
    public ChannelInfo channelInfo;
    public VideoSource video;


}
