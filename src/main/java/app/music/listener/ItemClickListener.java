package app.music.listener;

/**
 * Row events of the song and playlist lists. Each list overrides the events it sends.
 */
public interface ItemClickListener {

    default void onClick() {
    }

    default void onClick(int position) {
    }

    default void onCancel() {
    }

    default void onItemClick(int position) {
    }

    /**
     * The list's data changed, e.g. its last row was removed.
     */
    default void onDataChanged() {
    }
}
