package belrenor.railingdesignideas.free.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One image of the feed, as the feed and the saved favourites write it.
 */
public class ImageItem {

    public String id;
    public String imagePath;

    public ImageItem(JSONObject json) throws JSONException {
        id = json.getString("id");
        imagePath = json.getString("imagePath");
    }
}
