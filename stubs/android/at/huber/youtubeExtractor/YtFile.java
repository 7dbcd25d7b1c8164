// Stand-in for the YouTube extractor library's YtFile (at.huber.youtubeExtractor): one stream of a video,
// its itag and the direct URL of its bytes.
package at.huber.youtubeExtractor;

public class YtFile {
    private final int itag;
    private final String url;

    YtFile(int itag, String url) {
        this.itag = itag;
        this.url = url;
    }

    /** The direct URL of the stream's bytes. */
    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "YtFile{itag=" + itag + ", url=" + url + "}";
    }
}
