package belrenor.railingdesignideas.free.parser;

import belrenor.railingdesignideas.free.model.ImageItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads one feed page: {"page": N, "totalPages": T, "images": [{"id": ..., "imagePath": ...}]}.
 */
public class ImageParser {

    /** Every image loaded so far, page after page. */
    public static List<ImageItem> images = new ArrayList<>();
    /** The last page asked for. */
    public static int currentPage = 0;
    public static int totalPages = 0;

    private final String response;

    public ImageParser(String response) {
        this.response = response;
    }

    /** Appends the page's images to images and takes totalPages from it. */
    public void parse() {
        try {
            JSONObject page = new JSONObject(response);
            totalPages = page.getInt("totalPages");
            JSONArray items = page.getJSONArray("images");
            for (int i = 0; i < items.length(); i++) {
                images.add(new ImageItem(items.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
