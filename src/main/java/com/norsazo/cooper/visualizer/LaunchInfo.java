package com.norsazo.cooper.visualizer;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.collect.Lists;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * What the visualizer opens with: the colours for its chips, or a saved visualization to decorate
 * again. Passed in intents under {@link com.norsazo.cooper.base.Extras#LAUNCH_INFO}.
 */
public class LaunchInfo implements Parcelable {
    private final ArrayList<Integer> colourIds;
    /** Full-size image file of the saved visualization; null when starting from colours. */
    private final String visualizationPath;

    private LaunchInfo(List<Integer> colourIds, String visualizationPath) {
        // Copied into an ArrayList of its own, which writeList can write and which later changes
        // to the caller's list do not reach.
        this.colourIds = Lists.newArrayList(colourIds);
        this.visualizationPath = visualizationPath;
    }

    public static LaunchInfo newChooserInstance(List<Integer> colourIds) {
        return new LaunchInfo(colourIds, null);
    }

    /**
     * Reopens a saved visualization (see SavedItemsRepository.getVisualizationWithFile).
     */
    public static LaunchInfo newDecorateInstance(File visualizationFile) {
        // No colours are needed here. The visualizer takes the colours and dark modes from the
        // saved visualization instead.
        return new LaunchInfo(new ArrayList<Integer>(), visualizationFile.getPath());
    }

    public List<Integer> getColourIds() {
        return colourIds;
    }

    public File getVisualizationFile() {
        // A chooser instance has no path and yields null here.
        return visualizationPath == null ? null : new File(visualizationPath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as list then path. createFromParcel reads them back in the same order.
        dest.writeList(colourIds);
        dest.writeString(visualizationPath);
    }

    public static final Creator<LaunchInfo> CREATOR = new Creator<LaunchInfo>() {
        @Override
        public LaunchInfo createFromParcel(Parcel source) {
            List<Integer> colourIds = new ArrayList<Integer>();
            // Integer's class loader is passed to readList so it can unpack the boxed ids.
            source.readList(colourIds, Integer.class.getClassLoader());
            return new LaunchInfo(colourIds, source.readString());
        }

        @Override
        public LaunchInfo[] newArray(int size) {
            return new LaunchInfo[size];
        }
    };
}
