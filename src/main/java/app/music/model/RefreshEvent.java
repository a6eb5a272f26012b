package app.music.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An offline playlist (id, name and the album ids of its last four songs, for the cover tiles).
 * An empty one is also posted on the bus when the play queue changes.
 */
public class RefreshEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id, name;
    private ArrayList<String> artList;

    public RefreshEvent(String id, String name, ArrayList<String> artList) {
        this.id = id;
        this.name = name;
        this.artList = artList;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<String> getArtList() {
        return artList;
    }
}
