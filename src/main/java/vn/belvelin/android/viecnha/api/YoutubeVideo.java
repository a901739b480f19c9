package vn.belvelin.android.viecnha.api;

/**
 * A video (api/Content/GetVideo); its Url ends with the video id.
 */
public class YoutubeVideo extends Newspaper {
}
