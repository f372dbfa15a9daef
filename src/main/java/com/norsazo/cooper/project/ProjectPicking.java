/*
 * Relays a picked project id from a fragment to its hosting activity. The static helper forwards
 * the request code, result code and id only if that activity implements ProjectPickingListener.
 */
package com.norsazo.cooper.project;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Interfaces and glue code for passing a picked project id from a fragment to its activity.
 */
public class ProjectPicking {

    private ProjectPicking() {

    }

    public interface ProjectPickingReceiver {

        void receivedPickedProjectId(int requestCode, int resultCode, long projectId);
    }

    public interface ProjectPickingListener {

        void onFragmentFinishedWithProjectId(int requestCode, int resultCode, long projectId);
    }

    static public void onFragmentFinishedWithProjectId(Fragment fragment, int requestCode, int resultCode, long projectId) {
        final FragmentActivity activity = fragment.getActivity();
        // A fragment with no activity yields null, which fails this check, so the result is
        // dropped silently, as it is for a host without the listener.
        if (activity instanceof ProjectPickingListener) {
            ((ProjectPickingListener)activity).onFragmentFinishedWithProjectId(requestCode, resultCode, projectId);
        }
    }
}
