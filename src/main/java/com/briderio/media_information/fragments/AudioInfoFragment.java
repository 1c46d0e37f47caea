/*
 * Shows a list of audio stream descriptions in a RecyclerView. Tapping a stream's bitrate graph
 * opens a frame graph screen for it. newInstance stores the content path and the stream list in
 * the arguments bundle, and onCreate reads the list back. onCreateView inflates the layout only
 * once, keeps that root view across view re-creations, and builds a new adapter each time.
 * setContent replaces the list and the stored path, but the adapter receives the new list only
 * when setupRecyclerView runs again. updateFrameCount pushes frame counts into the current
 * adapter.
 */
package com.briderio.media_information.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briderio.media_information.R;
import com.briderio.media_information.activity.FrameGraphActivity;
import com.briderio.media_information.adapter.StreamInfoAdapter;
import com.briderio.media_information.b.AppConstants;
import com.briderio.media_information.b.FrameStats;
import com.briderio.media_information.b.StreamInfo;

import java.util.ArrayList;

public class AudioInfoFragment extends BaseInfoFragment {
    View rootView;
    private ArrayList<StreamInfo> audioItems;

    /**
     * The path and the list go into arguments, so they are kept when the framework re-creates the
     * fragment. The list must be serializable.
     */
    public static AudioInfoFragment newInstance(String contentPath, ArrayList<StreamInfo> audioItems) {
        AudioInfoFragment audioInfoFragment = new AudioInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("contentPath", contentPath);
        bundle.putSerializable(AppConstants.EXTRA_INTENT_DATA, audioItems);

        audioInfoFragment.setArguments(bundle);

        return audioInfoFragment;
    }

    private void setupRecyclerView(View v) {
        // A null argument falls back to getView(). During onCreateView getView() still returns
        // null, so the root is passed in explicitly there.
        View view = v != null ? v : getView();

        if(view != null) {
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv_audio);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

            recyclerView.setAdapter(new StreamInfoAdapter(new StreamInfoAdapter.OnBitrateGraphListener() {
                @Override
                public void onBitrateGraphClick(FrameStats stats) {
                    if(stats != null) {
                        // The path is read from the arguments when the click happens, so a path
                        // stored later through setContent is the one sent.
                        stats.contentPath = getArguments().getString("contentPath");

                        // The click can arrive after the fragment has lost its activity. In that
                        // case nothing is started.
                        if(getActivity() != null) {
                            Intent intent = new Intent(getActivity(), FrameGraphActivity.class);
                            intent.putExtra(AppConstants.EXTRA_INTENT_DATA, stats);

                            getActivity().startActivity(intent);
                        }
                    }
                }
            }, audioItems, 2));
        }
    }

    public boolean updateFrameCount(int streamIndex, int frameCount) {
        if(getView() != null) {
            // The cast relies on setupRecyclerView having installed a StreamInfoAdapter on this
            // list.
            RecyclerView recyclerView = (RecyclerView) getView().findViewById(R.id.rv_audio);
            ((StreamInfoAdapter) recyclerView.getAdapter()).updateNbFrames(streamIndex, frameCount);

            // True means the count reached the adapter. False means there was no view and nothing
            // was changed.
            return true;
        }

        return false;
    }

    public void setContent(String contentPath, ArrayList<StreamInfo> audioItems) {
        this.audioItems = audioItems;
        if(getArguments() != null) {
            // Without arguments the path is not stored. The bitrate click later reads the path
            // from the arguments.
            getArguments().putString("contentPath", contentPath);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Unchecked cast that matches the putSerializable call in newInstance.
            audioItems = (ArrayList<StreamInfo>) getArguments().getSerializable(AppConstants.EXTRA_INTENT_DATA);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is reused when the fragment's view is created again.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_audio_info, container, false);
        }

        setupRecyclerView(rootView);

        return rootView;
    }
}
