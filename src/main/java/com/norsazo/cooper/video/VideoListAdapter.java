/*
 * Adapts a list of Video objects for a list or grid view. The constructor wraps each video in a
 * VideoItem once. getView delegates to that item, which reuses a recycled row view when one is
 * given and binds the name and thumbnail into it. Item IDs are plain positions and are not stable.
 */
package com.norsazo.cooper.video;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsazo.cooper.R;
import com.google.common.collect.Lists;
import com.squareup.picasso.Picasso;

import java.util.List;

public class VideoListAdapter extends BaseAdapter {

    private final Context ctx;
    private final List<Video> videos;
    private List<VideoItem> videoItems;

    public VideoListAdapter(Context ctx, List<Video> videos) {
        this.ctx = ctx;
        // The list is kept by reference but read only in the constructor, so later changes to it
        // never reach the adapter.
        this.videos = videos;

        createVideoItems();
    }

    private void createVideoItems() {
        List<VideoItem> tmp = Lists.newArrayList();
        for (Video video : videos) {
            tmp.add(new VideoItem(video));
        }
        videoItems = tmp;
    }

    @Override
    public int getCount() {
        return videoItems.size();
    }

    @Override
    public VideoItem getItem(int position) {
        return videoItems.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItem(position).getView(convertView, parent);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public long getItemId(int positon) {
        // Position doubles as the ID; hasStableIds returning false tells the view not to rely on
        // it across data changes.
        return positon;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    /**
     * Inner class so it can reach the adapter's Context when inflating rows.
     */
    public class VideoItem {

        private final Video video;

        public VideoItem(Video video) {
            this.video = video;
        }

        /**
         * Final so subclasses change only creation and binding. A row is inflated only when no
         * recycled view is given, and it is always rebound, because a recycled view still shows
         * the previous video.
         */
        public final View getView(View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = onCreateView(parent);
            }
            onBindView(convertView);
            return convertView;
        }

        protected View onCreateView(ViewGroup parent) {
            final LayoutInflater inflater = LayoutInflater.from(ctx);
            // Passing false leaves attaching to the parent to the list view while still using the
            // parent's layout parameters.
            return inflater.inflate(getLayoutId(), parent, false);
        }

        public Video getVideo() {
            return video;
        }

        protected int getLayoutId() {
            return R.layout.list_video_item;
        }

        protected void onBindView(View view) {
            ((TextView) view.findViewById(R.id.name)).setText(video.getName());

            // Reads the placeholder from the current theme so it can differ between light and dark
            // themes.
            TypedArray a = view.getContext().getTheme().obtainStyledAttributes(new int[]{
                    R.attr.videoPlaceholderDrawable
            });

            // Falls back to the dark placeholder when the theme does not define the attribute.
            int videoPlaceholderResId = a.getResourceId(0, R.drawable.video_placeholder_dark);
            // The TypedArray must be recycled once its value is read.
            a.recycle();

            ImageView imageView = (ImageView) view.findViewById(R.id.thumbnail);
            // The image is resized to the view's layout width and height and center-cropped; the
            // placeholder is shown until the download completes.
            Picasso.with(view.getContext())
                    .load(video.getThumbnailUrl())
                    .resize(imageView.getLayoutParams().width, imageView.getLayoutParams().height)
                    .centerCrop()
                    .placeholder(videoPlaceholderResId)
                    .into(imageView);
        }
    }
}
