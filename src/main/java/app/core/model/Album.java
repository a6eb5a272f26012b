package app.core.model;

import java.io.Serializable;

/**
 * A device album. PlayerService also posts one as the sticky "playing state changed" bus event
 * that the song lists receive in onEquilizerChange.
 */
public class Album implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id, name, image, thumb, artist;

    public Album(String id, String name, String image, String thumb, String artist) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.thumb = thumb;
        this.artist = artist;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getArtist() {
        return artist;
    }
}
