/*
 * Pairs a station's display name with its stream url string; neither can change after
 * construction.
 */
package models;

public class StationItem {
    private final String name;
    private final String url;

    public StationItem(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
