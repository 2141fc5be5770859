/*
 * Fetches an HLS master playlist over HTTP and extracts one Variant for each line that carries a
 * RESOLUTION attribute. Each Variant pairs that resolution with the most recent BANDWIDTH value
 * read. Connection failures propagate as IOException after the reader and connection are closed.
 */
package app.plotline.view;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class PlaylistParser {
    public static class Variant {
        public final int width;
        public final int height;
        public final int bandwidth;

        public Variant(int width, int height, int bandwidth) {
            this.width = width;
            this.height = height;
            this.bandwidth = bandwidth;
        }
    }

    /**
     * Reads from just after BANDWIDTH= up to the next comma or the line end. For example,
     * BANDWIDTH=1280000,RESOLUTION=1280x720 gives 1280000, and any parse failure gives 0.
     */
    public static int parseBandwidth(String line) {
        try {
            int start = line.indexOf("BANDWIDTH=") + 10;
            int end = line.indexOf(",", start);
            if (end == -1) {
                end = line.length();
            }
            return Integer.parseInt(line.substring(start, end));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Splits the value on x or a colon, so 1280x720 gives {1280, 720}. Failures are logged and
     * return null, and the caller then skips the line.
     */
    public static int[] parseResolution(String line) {
        try {
            int start = line.indexOf("RESOLUTION=") + 11;
            int end = line.indexOf(",", start);
            if (end == -1) {
                end = line.length();
            }
            String resolution = line.substring(start, end);
            String[] parts = resolution.split("[:x]");
            return new int[]{Integer.parseInt(parts[0]), Integer.parseInt(parts[1])};
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return null;
    }

    public static List<Variant> parseVariants(String url) throws IOException {
        List<Variant> variants = new ArrayList<>();

        if (url == null) return variants;

        HttpURLConnection connection = null;
        BufferedReader in = null;
        // Kept across lines, so a RESOLUTION line without its own BANDWIDTH reuses the last one
        // seen, or 0 if none has appeared yet.
        int bandwidth = 0;
        try {
            URL _url = new URL(url);
            connection = (HttpURLConnection) _url.openConnection();
            connection.setRequestMethod("GET");
            // Connect and read each time out after 5 seconds, surfacing as an IOException.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);

            in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                if (line.contains("BANDWIDTH=")) {
                    bandwidth = parseBandwidth(line);
                }
                if (line.contains("RESOLUTION=")) {
                    int[] resolution = parseResolution(line);
                    if (resolution != null) {
                        variants.add(new Variant(resolution[0], resolution[1], bandwidth));
                    }
                }
            }
        } finally {
            if (in != null) {
                in.close();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }

        return variants;
    }
}
