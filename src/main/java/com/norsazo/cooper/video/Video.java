/*
 * Holds one video's ID, title, description, thumbnail URL and playback URL; all five are set once
 * in the constructor and only read through getters.
 */
package com.norsazo.cooper.video;

public class Video {
    private String id;
    private String name;
    private String desc;
    private String thumbnailUrl;
    private String url;

    /**
     * Arguments are stored as given with no checks, so any field may be null.
     */
    public Video(String id, String name, String desc, String thumbnailUrl, String url) {
        this.id = id;
        this.name = name;
        this.desc = desc;
        this.thumbnailUrl = thumbnailUrl;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getDescription() {
        return desc;
    }
}
