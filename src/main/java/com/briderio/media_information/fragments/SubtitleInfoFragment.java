/*
 * Lists subtitle streams. newInstance stores the stream list as a Serializable in the arguments,
 * and onCreate reads it back. onCreateView then inflates a fresh view and binds a vertical
 * RecyclerView to a StreamInfoAdapter over that list.
 */
package com.briderio.media_information.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briderio.media_information.R;
import com.briderio.media_information.adapter.StreamInfoAdapter;
import com.briderio.media_information.b.AppConstants;
import com.briderio.media_information.b.StreamInfo;

import java.util.ArrayList;

public class SubtitleInfoFragment extends BaseInfoFragment {
    private ArrayList<StreamInfo> subtitles;
    public SubtitleInfoFragment() {
    }

    public static SubtitleInfoFragment newInstance(ArrayList<StreamInfo> subtitles) {
        SubtitleInfoFragment fragment = new SubtitleInfoFragment();
        Bundle args = new Bundle();
        args.putSerializable(AppConstants.EXTRA_INTENT_DATA, subtitles);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Falls back to getView() when v is null and does nothing if there is still no view. The
     * adapter gets no bitrate-graph listener and the mode value 3.
     */
    private void bindViews(View v) {
        if (v == null)
            v = getView();
        if (v != null) {
            ((RecyclerView) v.findViewById(R.id.rv_subtitle))
                    .setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            (((RecyclerView) v.findViewById(R.id.rv_subtitle)))
                    .setAdapter(new StreamInfoAdapter(null, subtitles, 3));
        }
    }

    /**
     * Changes only the field. The list shown changes when onCreateView binds again, and onCreate
     * replaces the field from the arguments when they exist.
     */
    public void setSubtitles(ArrayList<StreamInfo> subtitles) {
        this.subtitles = subtitles;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            subtitles = (ArrayList<StreamInfo>) getArguments().getSerializable(AppConstants.EXTRA_INTENT_DATA);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_subtitle_info, container, false);
        bindViews(rootView);
        return rootView;
    }
}
