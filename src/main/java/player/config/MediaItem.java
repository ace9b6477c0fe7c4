/*
 * Plain holder for one playlist entry with index, url, title, duration and a state value that
 * starts at 0.
 */
package player.config;

public class MediaItem {
    public int index;
    public String url;
    public String title;
    public int state = 0;
    public int duration;

    public MediaItem(int index, String url, int duration) {
        this.index = index;
        this.url = url;
        this.duration = duration;
        this.state = 0;
    }
}
