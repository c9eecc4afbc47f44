/*
 * Plays one video file in a VideoView with a MediaController attached, and starts playback as soon
 * as the view is built. The path comes from the step handed to setStep before the view is created.
 * If the fragment is recreated without a step, it comes from the "path" entry that
 * onSaveInstanceState writes.
 */
package cz.solmetro.sfa.ui.presentation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.sfa.R;

public class VideoFragment extends FragmentBase {

    private String path;
    private PresentationActivity.PresentationStep step;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A step set through setStep takes priority over saved state; with neither, path keeps
        // whatever value it already had.
        if (step != null) {
            path = step.path;
        } else if (savedInstanceState != null && savedInstanceState.containsKey("path")) {
            path = savedInstanceState.getString("path");
        }

        VideoView videoView = (VideoView) inflater.inflate(R.layout.video_fragment, container, false);
        videoView.setVideoPath(path);

        MediaController mediaController = new MediaController(getActivity());
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);

        videoView.start();

        return videoView;
    }

    /**
     * Copies the path at once, so it is saved even if the view is never created.
     */
    public void setStep(PresentationActivity.PresentationStep step) {
        this.step = step;
        this.path = step.path;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("path", path);
    }
}
