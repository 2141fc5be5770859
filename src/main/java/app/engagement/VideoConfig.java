/*
 * Holds video player settings: playback flags, button icon URLs, HLS source, picture-in-picture
 * size and offsets, loader and margins. The static helpers choose a node's video URL and test for
 * an HLS playlist. The JSON constructor treats autoplay, repeat, playButtonUrl, pauseButtonUrl and
 * defaultMute as required; a missing one ends parsing and keeps the fields set before it.
 */
package app.engagement;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoConfig {

    public Boolean autoplay = true;
    public Boolean repeat = true;
    public String playButtonUrl = "";
    public String pauseButtonUrl = "";
    public String muteUrl = "";
    public String unmuteUrl = "";
    public Boolean defaultMute = false;
    public Boolean showMuteButton = true;
    public String hlsUrl = "";
    public Boolean isBackground = false;
    public String minimizeUrl = "";
    public String expandUrl = "";
    public String closeButtonUrl = "";
    public int pipWidth = 200;
    public int minPipIconSize = 36;
    public int maxPipIconSize = 40;
    public int pipIconMargin = 10;
    public int loaderSize = 80;
    public Boolean controlsVisible = true;
    public int pipOffsetX = 0;
    public int pipOffsetY = 0;
    public String loadingLottie = "https://cdn.example/media/loader.lottie";
    public String position = "END";
    /**
     * Null after the default constructor or when parsing stops before the margin step; otherwise a
     * four-slot array.
     */
    public float[] margin;

    /**
     * Returns the HLS URL when the node has a video config with a non-empty hlsUrl, else
     * node.fallbackUrl; node itself must not be null.
     */
    public static String getVideoUrl(SlideNode node) {
        VideoConfig videoConfig = node.video;
        if (videoConfig != null && !videoConfig.hlsUrl.isEmpty()) {
            return node.video.hlsUrl;
        }
        return node.fallbackUrl;
    }

    /* HLS playlists end in .m3u8 */
    public static boolean isHlsUrl(String url) {
        // The suffix test is case-sensitive, so a URL ending in .M3U8 or carrying a query string
        // after .m3u8 returns false.
        return url != null && url.endsWith(".m3u8");
    }

    // Default constructor
    public VideoConfig() {}

    // Constructor that populates fields from JSON
    public VideoConfig(JSONObject json) {
        try {
                this.autoplay = json.getBoolean("autoplay");
                this.repeat = json.getBoolean("repeat");
                this.playButtonUrl = json.getString("playButtonUrl");
                this.pauseButtonUrl = json.getString("pauseButtonUrl");
                this.muteUrl = json.optString("muteUrl", "https://cdn.example/template-images/mute-button.png");
                this.unmuteUrl = json.optString("unmuteUrl", "https://cdn.example/template-images/unmute-button.png");
                // defaultMute is the last required key; everything after it is optional.
                this.defaultMute = json.getBoolean("defaultMute");
                this.showMuteButton = json.optBoolean("showMuteButton", true);
                this.hlsUrl = json.optString("hlsUrl", "");
                if(json.has("isBackground")) {this.isBackground = json.getBoolean("isBackground");}
                if(json.has("minimizeUrl")) {this.minimizeUrl = json.getString("minimizeUrl");}
                if(json.has("expandUrl")) {this.expandUrl = json.getString("expandUrl");}
                if(json.has("closeButtonUrl")) {this.closeButtonUrl = json.getString("closeButtonUrl");}
                if(json.has("pipWidth")) {this.pipWidth = json.getInt("pipWidth");}
                if(json.has("pipOffsetX")) {this.pipOffsetX = json.getInt("pipOffsetX");}
                if(json.has("pipOffsetY")) {this.pipOffsetY = json.getInt("pipOffsetY");}
                if(json.has("controlsVisible")) {this.controlsVisible = json.getBoolean("controlsVisible");}
                if(json.has("minPipIconSize")) {this.minPipIconSize = json.getInt("minPipIconSize");}
                if(json.has("maxPipIconSize")) {this.maxPipIconSize = json.getInt("maxPipIconSize");}
                if(json.has("pipIconMargin")) {this.pipIconMargin = json.getInt("pipIconMargin");}
                if(json.has("loadingLottie")) {this.loadingLottie = json.getString("loadingLottie");}
                if(json.has("loaderSize")) {this.loaderSize = json.getInt("loaderSize");}
                JSONArray marginArray = json.optJSONArray("margin");
                this.margin = new float[4];        
                // Defaults become {30, 15, 0, 0}; JSON entries then overwrite slots from the
                // start, e.g. [10, 5] gives {10, 5, 0, 0}.
                Arrays.fill(this.margin, 30); // Default value
                this.margin[1] = 15; 
                this.margin[2] = 0;
                this.margin[3] = 0; 
                if (marginArray != null) {
                    // At most four entries fit: a longer array raises an index exception, which
                    // the JSONException catch does not handle, so it leaves the constructor.
                    for (int i = 0; i < marginArray.length(); i++) {
                        this.margin[i] = (float)marginArray.getDouble(i);
                    }
                }
                // isNull is true for a missing key or JSON null, so both keep END.
                if(!json.isNull("position")) {this.position = json.optString("position", "END");}
        } catch (JSONException e) {
            // fields parsed so far are kept
        }
    }
}
