package app.network.response;

import androidx.annotation.Nullable;

import app.metadata.AlignmentData;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network list beauty film response
 */
public class BeautyFilmListResponse extends BaseResponse {

    /**
     * total beauty film item in server
     * -1 if occur error
     */
    public int totalCount;

    /**
     * the list of beauty film item
     * null if occur error
     */
    public Collection<AlignmentData> films;

    public BeautyFilmListResponse(final String rawResponse) throws JSONException {
        super(rawResponse);

        // Error state is marked as totalCount -1 with films null, matching the field docs.
        if (status != YMKNetworkAPI.ResponseStatus.OK) {
            totalCount = -1;
            films = null;
            return;
        }
        parseFilms();
    }

    private void parseFilms() throws JSONException {
        final JSONArray filmList = json.getJSONArray("filmList");

        // Unlike the category responses, bad films are dropped rather than stored as null, so
        // films.size() can be less than the array length.
        films = new ArrayList<>();

        for (int i = 0; i < filmList.length(); i++) {
            try {
                // A non-object element throws ClassCastException here, which is caught and skipped
                // like any other bad film.
                AlignmentData film = new AlignmentData((JSONObject) filmList.get(i));
                films.add(film);
            } catch (Exception e) {
                // ignore current beauty film item
                Log.debugWithThrowable("ListBeautyFilmResponse", "parse beauty film metadata exception", e);
            }
        }

        // totalCount is the server's total and may differ from films.size() because of skipped
        // items or paging.
        totalCount = json.getInt("totalCount");
    }

    /**
     * Get the beauty films
     * @return beauty film list
     */
    @Nullable
    public Collection<AlignmentData> getFilms() {
        return this.films;
    }

    /**
     * get the total beauty film count
     * @return total beauty film count
     */
    public int getTotalCount() {
        return this.totalCount;
    }
}
