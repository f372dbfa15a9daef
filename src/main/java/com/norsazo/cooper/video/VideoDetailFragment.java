/*
 * Shows one video's thumbnail, title and scrollable description, and opens its playback URL when
 * the play button is pressed. onCreate reads a video ID from the arguments and looks it up in the
 * shared repository's in-memory list. onViewCreated then binds the found Video to the inflated
 * layout. The lookup succeeds only if the repository has already loaded that video.
 */
package com.norsazo.cooper.video;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsazo.cooper.R;
import com.norsazo.cooper.base.BaseFragment;
import com.squareup.picasso.Picasso;

import javax.inject.Inject;

public class VideoDetailFragment extends BaseFragment {

    @Inject
    VimeoVideoRepository vimeoVideoRepository;

    private Video video;

    @Override
    public String getTitle() {
        return getString(R.string.title_activity_video_details);
    }

    /**
     * Use this bundle as the fragment's arguments; onCreate reads the same key back to find the
     * video.
     */
    public static Bundle createArgsBundle(String videoId) {
        Bundle args = new Bundle();
        args.putString("com.norsazo.cooper.VIDEO_ID", videoId);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // Returns null if the repository has not finished a load yet or the ID is not in its
            // list.
            video = vimeoVideoRepository.getVideoById(arguments.getString("com.norsazo.cooper.VIDEO_ID"));

            if (video == null) {
                // With no video there is nothing to show, so the host is told the fragment is
                // done. With no arguments at all, video simply stays null.
                listener.onFragmentFinished();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_detail, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Leaves the layout unfilled when onCreate found no video.
        if (video == null) return;

        Picasso.with(getActivity())
                .load(video.getThumbnailUrl())
                .into((ImageView) view.findViewById(R.id.preview));
        ((TextView) view.findViewById(R.id.videoTitle)).setText(video.getName());
        
        TextView descriptionView = (TextView) view.findViewById(R.id.videoDescription);
        descriptionView.setText(video.getDescription());
        // Lets a long description scroll inside its TextView rather than being cut off.
        descriptionView.setMovementMethod(new ScrollingMovementMethod());

        view.findViewById(R.id.buttonPlayVideo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(video.getUrl())));
            }
        });
    }

    @Override
    public String getAnalyticsName() {
        return "VideoDetail";
    }
}
