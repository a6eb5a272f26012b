package app.core.model;

import java.io.Serializable;

/**
 * One song of any source. Online songs carry url and image links; device songs carry their file
 * path, with image and albumId holding the MediaStore album id; downloaded songs carry the saved
 * file's path, with image and albumId holding the saved cover's path.
 */
public class Song implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id, title, artist, url, image, path, albumId;
    private String views, downloads, averageRating, categoryName;

    public Song(String id, String title, String artist, String url, String image, String path, String albumId,
                String views, String downloads, String averageRating, String categoryName) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.url = url;
        this.image = image;
        this.path = path;
        this.albumId = albumId;
        this.views = views;
        this.downloads = downloads;
        this.averageRating = averageRating;
        this.categoryName = categoryName;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getUrl() {
        return url;
    }

    public String getImage() {
        return image;
    }

    public String getPath() {
        return path;
    }

    public String getAlbumId() {
        return albumId;
    }

    public String getViews() {
        return views;
    }

    public String getDownloads() {
        return downloads;
    }

    public String getAverageRating() {
        return averageRating;
    }

    public String getCategoryName() {
        return categoryName;
    }
}
