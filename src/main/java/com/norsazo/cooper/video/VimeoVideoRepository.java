/*
 * Stores an ordered list of Vimeo video IDs in SharedPreferences and turns them into Video objects
 * by fetching oEmbed metadata through a Retrofit service. loadVideos requests the IDs one after
 * another in stored order, maps each response to a Video, collects them into one list on the
 * Android main thread, caches it and passes it to a VideoRepositoryHandler. getVideoById searches
 * only that cached list, so it returns nothing until a load has succeeded.
 */
package com.norsazo.cooper.video;

import android.content.SharedPreferences;
import android.content.res.Resources;

import com.norsazo.cooper.R;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import retrofit.Endpoints;
import retrofit.RestAdapter;
import retrofit.http.GET;
import retrofit.http.Query;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

@Singleton
public class VimeoVideoRepository {

    /**
     * Retrofit builds the implementation and sends url as a query parameter to the oEmbed path on
     * the configured endpoint.
     */
    private interface WebService {
        @GET("/api/oembed.json")
        Observable<VimeoVideoMetadata> getVimeoVideoMetadata(@Query("url") String url);
    }

    /**
     * Gson fills these fields from the JSON response; SerializedName maps the snake_case keys.
     */
    private class VimeoVideoMetadata {

        @SerializedName("video_id")
        private int videoId;
        private String title;
        private String description;
        @SerializedName("thumbnail_url")
        private String thumbnailUrl;

        public String getVideoId(){
            return String.valueOf(videoId);
        }

        public String getVideoUrl(){
            return String.format("https://player.vimeo.com/video/%d", videoId);
        }
    }

    private static final String VIDEO_IDS_SEPARATOR = "|";
    private static final String VIDEO_IDS_KEY = "VideoIds";

    /**
     * Set only after a successful load and read by getVideoById; it stays null before then.
     */
    private List<Video> videos;
    private final SharedPreferences sharedPreferences;
    private final WebService webService;

    @Inject
    public VimeoVideoRepository(@Named("Default") SharedPreferences sharedPreferences, Resources resources) {
        this.sharedPreferences = sharedPreferences;

        // The base URL comes from a string resource; each request adds the oEmbed path to it.
        webService = new RestAdapter.Builder()
                .setEndpoint(Endpoints.newFixedEndpoint(resources.getString(R.string.videoFeedURL)))
                .build()
                .create(WebService.class);
    }

    public void storeVideoIds(List<String> videoIds) {
        // IDs are joined with a pipe, so ["123", "456"] is stored as "123|456". An ID that itself
        // contains a pipe would be read back as two IDs.
        sharedPreferences.edit()
                .putString(VIDEO_IDS_KEY, Joiner.on(VIDEO_IDS_SEPARATOR).join(videoIds))
                .apply();
    }

    public List<String> getVideoIds() {
        String videoIds = sharedPreferences.getString(VIDEO_IDS_KEY, "");
        // Handles no stored value, and also an empty list stored by storeVideoIds, both of which
        // read back as "".
        if (videoIds.length() == 0) {
            return Lists.newArrayList();
        }
        return Splitter.on(VIDEO_IDS_SEPARATOR).splitToList(videoIds);
    }

    public void loadVideos(final VideoRepositoryHandler handler) {
        Observable.from(getVideoIds())
                .concatMap(new Func1<String, Observable<VimeoVideoMetadata>>() {

                    @Override
                    public Observable<VimeoVideoMetadata> call(String videoId) {
                        String videoUrl = String.format("https://vimeo.com/%s", videoId);
                        return webService.getVimeoVideoMetadata(videoUrl);
                    }
                })
                .map(new Func1<VimeoVideoMetadata, Video>() {

                    @Override
                    public Video call(VimeoVideoMetadata vimeoVideoMetadata) {
                        return new Video(vimeoVideoMetadata.getVideoId(),
                                vimeoVideoMetadata.title,
                                vimeoVideoMetadata.description,
                                vimeoVideoMetadata.thumbnailUrl,
                                vimeoVideoMetadata.getVideoUrl());
                    }
                })
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Video>>() {

                    @Override
                    public void call(List<Video> videoList) {
                        videos = videoList;
                        handler.onFinish(videoList, null);
                    }
                }, new Action1<Throwable>() {

                    @Override
                    public void call(Throwable throwable) {
                        // Any single failed request ends the whole load; no partial list is cached
                        // or passed on.
                        handler.onFinish(null, new Exception(throwable));
                    }
                });
    }

    public Video getVideoById(String videoId) {
        if (videos == null) {
            return null;
        }

        // Linear search by ID string; the first match wins.
        for (Video video : videos) {
            if (video.getId().equals(videoId)) {
                return video;
            }
        }

        return null;
    }

    /**
     * Gets either the loaded list with a null exception, or a null list with the wrapped failure.
     */
    public interface VideoRepositoryHandler {
        void onFinish(List<Video> videoList, Exception ex);
    }
}
