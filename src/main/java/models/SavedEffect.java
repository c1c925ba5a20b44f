package models;

/**
 * An effect the user saved: its name and its SoX command (placeholders for the paths, the
 * bitrate between "$" at its end).
 */
public class SavedEffect {
    private final String name;
    private final String path;

    public SavedEffect(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
