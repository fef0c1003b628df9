/*
 * Keeps the whole favourites list in one SharedPreferences string, decoding it into ImageItem
 * objects and encoding it back whole. An instance holds no state, so every call rereads the stored
 * string, and each save replaces the previous one. No method adds a single item: adding means
 * reading the list, appending and saving it. getFavorites returns null when nothing was ever
 * saved, so callers must treat that as an empty list.
 */
package belrenor.railingdesignideas.free.utils;

import android.content.Context;
import android.content.SharedPreferences;

import belrenor.railingdesignideas.free.model.ImageItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the favourite images in SharedPreferences, as a JSON array, so the list outlives the app.
 */
public class FavoritesManager {

    private static final String FAVORITES = "favorites";

    /**
     * The same name serves as both the preferences file and the key inside it.
     */
    private SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(FAVORITES, Context.MODE_PRIVATE);
    }

    /** The saved favourites, or null when none was ever saved. */
    public ArrayList<ImageItem> getFavorites(Context context) {
        String saved = preferences(context).getString(FAVORITES, null);
        if (saved == null) {
            return null;
        }
        // Text that is not valid JSON, or an entry without id or imagePath, is printed. The items
        // read before it are still returned, so one damaged entry hides every entry after it.
        ArrayList<ImageItem> favorites = new ArrayList<>();
        try {
            JSONArray items = new JSONArray(saved);
            for (int i = 0; i < items.length(); i++) {
                favorites.add(new ImageItem(items.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return favorites;
    }

    public void saveFavorites(Context context, List<ImageItem> favorites) {
        JSONArray items = new JSONArray();
        try {
            for (ImageItem favorite : favorites) {
                items.put(new JSONObject().put("id", favorite.id).put("imagePath", favorite.imagePath));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // apply writes to disk in the background, but the in-memory value changes at once, so an
        // immediate getFavorites sees it. An empty list is stored as "[]".
        preferences(context).edit().putString(FAVORITES, items.toString()).apply();
    }

    /** Drops the saved entry with the item's id. */
    public void removeFavorite(Context context, ImageItem item) {
        ArrayList<ImageItem> favorites = getFavorites(context);
        // When nothing was ever saved, nothing is written back.
        if (favorites == null) {
            return;
        }
        // Walking from the end lets remove(i) drop an entry without skipping the one after it.
        // Every entry with the matching id goes: ids [a, b, a] minus a leaves [b].
        for (int i = favorites.size() - 1; i >= 0; i--) {
            if (favorites.get(i).id.equals(item.id)) {
                favorites.remove(i);
            }
        }
        saveFavorites(context, favorites);
    }
}
