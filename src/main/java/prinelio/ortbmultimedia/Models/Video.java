package prinelio.ortbmultimedia.Models;

/**
 * A video row of VideoAdapter and Videoadapterconseil: its title and the address of its thumbnail.
 */
public class Video {
    private final String videoTitle;
    private final String videoThumbnail;

    public Video(String videoTitle, String videoThumbnail) {
        this.videoTitle = videoTitle;
        this.videoThumbnail = videoThumbnail;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public String getVideoThumbnail() {
        return videoThumbnail;
    }
}
