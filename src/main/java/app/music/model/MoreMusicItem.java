/*
 * Mutable holder for one item's id, status, title, cover and link. Only title, cover and link can
 * be read back; id and status have setters but no getters here.
 */
package app.music.model;

public class MoreMusicItem {

    private int id, status;
    private String title, cover, link;

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
