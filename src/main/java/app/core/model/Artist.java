/*
 * Serializable artist with an id, name, image and thumb. Only the id and name can be read back,
 * and CategoryAdapter lists and filters artists by name.
 */
package app.core.model;

import java.io.Serializable;

public class Artist implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id, name, image, thumb;

    public Artist(String id, String name, String image, String thumb) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.thumb = thumb;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
