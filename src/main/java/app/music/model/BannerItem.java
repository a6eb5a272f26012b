/*
 * One home banner, built by HomeFragment from the reply's id, image and link. Only the image and
 * link can be read back.
 */
package app.music.model;

public class BannerItem {

    private String id, image, link;

    public BannerItem(String id, String image, String link) {
        this.id = id;
        this.image = image;
        this.link = link;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }
}
