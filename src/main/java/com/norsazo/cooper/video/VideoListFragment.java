/*
 * Grid screen of videos whose loading follows network status events from an Otto bus. While
 * resumed, a connected event shows a loading message and asks the shared repository to fetch
 * videos; the result either replaces the grid adapter or shows an error. A disconnected event
 * clears the grid and shows an offline message. Tapping a video records an analytics event and
 * moves to a VideoDetailFragment for that video's ID.
 */
package com.norsazo.cooper.video;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.norsazo.cooper.R;
import com.norsazo.cooper.base.Analytics;
import com.norsazo.cooper.base.BaseGridFragment;
import com.norsazo.cooper.infrastructure.NetworkReceiver;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.List;

import javax.inject.Inject;

public class VideoListFragment extends BaseGridFragment {

    /**
     * Each state pairs a status message with the progress indicator's visibility; only LOADING
     * shows the indicator.
     */
    private enum Status {
        OFFLINE(R.string.subtitle_no_video_connectivity, View.GONE),
        LOADING(R.string.subtitle_loading_videos, View.VISIBLE),
        ERROR(R.string.subtitle_error_loading_videos, View.GONE);

        public final int statusMessageRes;
        public final int progressVisibility;

        Status(int statusMessageRes, int progressVisibility) {
            this.statusMessageRes = statusMessageRes;
            this.progressVisibility = progressVisibility;
        }
    }

    @Inject
    VimeoVideoRepository videoRepo;

    @Inject
    Bus bus;

    @Override
    public String getTitle() {
        return getString(R.string.title_tab_videos);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_video_list, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering in onResume and unregistering in onPause means network events reach this
        // fragment only while it is resumed.
        bus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        bus.unregister(this);
    }

    @Subscribe
    public void networkStatusUpdated(NetworkReceiver.NetworkStatusEvent networkStatusEvent) {
        if (networkStatusEvent.isConnected()) {
            // Every connected event starts a fresh load, so repeated events trigger repeated
            // fetches.
            updateStatusMessage(Status.LOADING);

            videoRepo.loadVideos(new VimeoVideoRepository.VideoRepositoryHandler() {
                @Override
                public void onFinish(List<Video> videoList, Exception ex) {
                    // A missing Activity means the fragment has detached and no adapter can be
                    // built, so it is reported the same way as a load failure.
                    if (ex != null || getActivity() == null) {
                        updateStatusMessage(Status.ERROR);
                    } else {
                        setAdapter(new VideoListAdapter(getActivity(), videoList));
                    }
                }
            });
        } else {
            // Clears the grid so no videos are listed while offline.
            setAdapter(null);
            updateStatusMessage(Status.OFFLINE);
        }
    }

    private void updateStatusMessage(Status status) {
        // Without a view, for example after onDestroyView, the call does nothing.
        if (getView() != null) {
            ((TextView) getView().findViewById(R.id.status)).setText(status.statusMessageRes);
            getView().findViewById(R.id.download_progress).setVisibility(status.progressVisibility);
        }
    }

    @Override
    public void onGridItemClick(GridView gridView, View view, int position, long id) {
        super.onGridItemClick(gridView, view, position, id);

        Object item = gridView.getItemAtPosition(position);
        // Filters out any grid item that is not a video row.
        if (item instanceof VideoListAdapter.VideoItem) {
            Video video = ((VideoListAdapter.VideoItem) item).getVideo();
            getAnalytics().trackEvent(
                    Analytics.EventCategory.VIEW_ITEM,
                    "Video",
                    Analytics.getLabelForVideo(video));

            Fragment fragment = new VideoDetailFragment();
            // The detail fragment finds the video by this ID in the repository, so it relies on
            // the list load having cached it.
            fragment.setArguments(VideoDetailFragment.createArgsBundle(video.getId()));
            listener.transitionToFragment(fragment);
        }
    }

    @Override
    public String getAnalyticsName() {
        return "VideoList";
    }
}
