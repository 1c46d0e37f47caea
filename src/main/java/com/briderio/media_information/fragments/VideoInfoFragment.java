/*
 * Lists video streams in a RecyclerView through a StreamInfoAdapter and opens FrameGraphActivity
 * when a stream's bitrate graph is requested. newInstance stores the content path under
 * "contentPath" and the stream list under EXTRA_INTENT_DATA. onCreate reads back only the list;
 * the listener reads the path from the arguments at click time. updateFrameCount forwards
 * per-stream frame counts to the adapter once a view exists.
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
import com.briderio.media_information.adapter.StreamInfoAdapter;
import com.briderio.media_information.activity.FrameGraphActivity;
import com.briderio.media_information.b.AppConstants;
import com.briderio.media_information.b.FrameStats;
import com.briderio.media_information.b.StreamInfo;

import java.util.ArrayList;

public class VideoInfoFragment extends BaseInfoFragment {
    private ArrayList<StreamInfo> videos;

    public VideoInfoFragment() {
    }

    public static VideoInfoFragment newInstance(String contentPath, ArrayList<StreamInfo> videos) {
        VideoInfoFragment fragment = new VideoInfoFragment();
        Bundle args = new Bundle();
        args.putString("contentPath", contentPath);
        args.putSerializable(AppConstants.EXTRA_INTENT_DATA, videos);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Falls back to getView() when v is null and binds nothing without a view. The adapter gets
     * the mode value 1 and a listener that opens the frame graph.
     */
    private void bindViews(View v) {
        if (v == null)
            v = getView();
        if (v != null) {
            ((RecyclerView) v.findViewById(R.id.rv_videos))
                    .setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            (((RecyclerView) v.findViewById(R.id.rv_videos)))
                    .setAdapter(new StreamInfoAdapter(new StreamInfoAdapter.OnBitrateGraphListener() {
                        @Override
                        public void onBitrateGraphClick(FrameStats frameStats) {
                            // A null FrameStats is ignored. The path is read at click time, so a
                            // path put into the arguments later by setContent is used.
                            if (frameStats != null) {
                                // The content path is set before the stats are passed to
                                // FrameGraphActivity.
                                frameStats.contentPath = getArguments().getString("contentPath");
                                // With no attached activity the click does nothing.
                                if (getActivity() != null) {
                                    Intent i = new Intent(getActivity(), FrameGraphActivity.class);
                                    i.putExtra(AppConstants.EXTRA_INTENT_DATA, frameStats);
                                    getActivity().startActivity(i);
                                }
                            }
                        }
                    }, videos, 1));
        }
    }

    /**
     * Forwards a frame count for the stream with that index to the adapter. When there is no
     * view it returns false and the count is dropped.
     */
    public boolean updateFrameCount(int streamIndex, int frameCount) {
        if (getView() != null) {
            // The cast relies on bindViews having set a StreamInfoAdapter on this list.
            RecyclerView rvVideos = getView().findViewById(R.id.rv_videos);
            ((StreamInfoAdapter) rvVideos.getAdapter()).updateNbFrames(streamIndex, frameCount);
            return true;
        } else return false;
    }

    /**
     * The list is kept only in the field, so it appears at the next onCreateView. The path goes
     * into the arguments, where the graph listener reads it, and is dropped when there are no
     * arguments.
     */
    public void setContent(String contentPath, ArrayList<StreamInfo> videos) {
        this.videos = videos;
        if (getArguments() != null)
            getArguments().putString("contentPath", contentPath);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            videos = (ArrayList<StreamInfo>) getArguments().getSerializable(AppConstants.EXTRA_INTENT_DATA);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Each call inflates a new view and binds it with the current videos list.
        View rootView = inflater.inflate(R.layout.media_info_fragment, container, false);
        bindViews(rootView);
        return rootView;
    }
}
