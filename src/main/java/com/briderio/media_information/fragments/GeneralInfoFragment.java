/*
 * Shows a media file's container-level details from a FormatInfo: name, path, format, stream
 * count, start time, duration, size, bit rate, a tag list, and size rows for video, audio,
 * subtitle and attachment streams. newInstance serializes the FormatInfo into the arguments, and
 * onCreate reads it back. onCreateView inflates the view once, caches it and binds it on every
 * call. The four update*Size methods store a size in mediaInfo and, when a view exists, fill its
 * row, so a size that arrives before the view exists is shown at the next bind.
 */
package com.briderio.media_information.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briderio.media_information.R;
import com.briderio.media_information.adapter.TagListAdapter;
import com.briderio.media_information.b.AppConstants;
import com.briderio.media_information.b.FormatInfo;
import com.briderio.media_information.util.AppUtils;

import java.io.File;
import java.util.Locale;

public class GeneralInfoFragment extends BaseInfoFragment {
    /**
     * Read from the arguments in onCreate. The update*Size methods write their kilobyte values
     * back into it, so it also holds sizes received while no view existed.
     */
    private FormatInfo mediaInfo;
    /**
     * Inflated on the first onCreateView and reused by later calls, so bindViews and the update
     * methods all write into the same view tree.
     */
    View rootView;

    public GeneralInfoFragment() {
    }

    /**
     * The info travels as a Serializable in the arguments under EXTRA_INTENT_DATA, where onCreate
     * reads it back.
     */
    public static GeneralInfoFragment newInstance(FormatInfo info) {
        GeneralInfoFragment fragment = new GeneralInfoFragment();
        Bundle args = new Bundle();
        args.putSerializable(AppConstants.EXTRA_INTENT_DATA, info);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Requires mediaInfo, its fileName and its formatLongName to be non-null. Name and location
     * both come from the same fileName path, as its last segment and its absolute form. Format
     * shows the name followed by the long name in brackets when that is non-empty: "abc" and "Long
     * Name" give "abc(Long Name)", and an empty long name gives just "abc". Start time and bit
     * rate use Locale.US so the decimal mark stays a point.
     */
    private void bindViews(View v) {
        ((TextView) v.findViewById(R.id.txt_file_name)).setText(new File(mediaInfo.fileName).getName());
        ((TextView) v.findViewById(R.id.txt_location)).setText(new File(mediaInfo.fileName).getAbsolutePath());
        ((TextView) v.findViewById(R.id.txt_format)).setText(String.format("%s%s",
                mediaInfo.formatName,
                mediaInfo.formatLongName.length() > 0 ? "(" + mediaInfo.formatLongName + ")" : ""));
        ((TextView) v.findViewById(R.id.txt_no_of_streams)).setText(String.valueOf(mediaInfo.streamCount));
        ((TextView) v.findViewById(R.id.txt_start)).setText(String.format(Locale.US, "%.2f", mediaInfo.startTime));
        ((TextView) v.findViewById(R.id.txt_duration)).setText(AppUtils.formatDuration(mediaInfo.duration));
        ((TextView) v.findViewById(R.id.txt_size)).setText(AppUtils.formatFileSize(mediaInfo.size));
        ((TextView) v.findViewById(R.id.txt_bit_rate))
                .setText(String.format(Locale.US, "%s/s", AppUtils.formatFileSizeBits((long) mediaInfo.bitRate)));
        // Tags go into a vertical list filled by TagListAdapter from mediaInfo.tags.
        RecyclerView rvTags = (RecyclerView) v.findViewById(R.id.rv_tags);
        rvTags.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rvTags.setAdapter(new TagListAdapter(mediaInfo.tags));
        // A size row is filled only when a value has been stored. A row left at NO_VALUE keeps its
        // inflated state until an update method hides its pb_ view and shows its sv_ view.
        if(mediaInfo.videoKilobytes != AppConstants.NO_VALUE)
            updateVideoSize(mediaInfo.videoKilobytes, v);
        if(mediaInfo.audioKilobytes != AppConstants.NO_VALUE)
            updateAudioSize(mediaInfo.audioKilobytes, v);
        if(mediaInfo.subtitleKilobytes != AppConstants.NO_VALUE)
            updateSubtitleSize(mediaInfo.subtitleKilobytes, v);
        if(mediaInfo.attachmentKilobytes != AppConstants.NO_VALUE)
            updateAttachSize(mediaInfo.attachmentKilobytes, v);
    }

    /**
     * Stores videoKilobytes in mediaInfo first, then fills the video row of v, or of getView()
     * when v is null. Kilobytes are multiplied by 1000, so 2500 becomes 2,500,000 bytes; with a
     * file size of 10,000,000 the percentage is 25, shown as the formatted size followed by
     * "(25.00%)". A value of zero or less shows the not-available string. Returns false only when
     * no view is found, and the value is still kept for the next bind. An exception inside is
     * swallowed and the method returns true.
     */
    public boolean updateVideoSize(float videoKilobytes, View v) {
        if (v == null)
            v = getView();
        try {
            long size = 0;
            float percentage = 0;
            mediaInfo.videoKilobytes = videoKilobytes;
            if (videoKilobytes > 0) {
                size = (long) (mediaInfo.videoKilobytes * 1000);
                percentage = (size / (float) mediaInfo.size) * 100;
            }
            if (v == null)
                return false;
            v.findViewById(R.id.pb_video_size).setVisibility(View.GONE);
            v.findViewById(R.id.sv_video_size).setVisibility(View.VISIBLE);
            TextView videoSizeView = v.findViewById(R.id.txt_video_size);
            videoSizeView.setText(
                    mediaInfo.videoKilobytes > 0
                            ? String.format("%s(%s%%)", AppUtils.formatFileSize(size), String.format(Locale.US, "%.2f", percentage))
                            : getString(R.string.all_not_available));
        } catch (Exception ignored) {
        }
        return true;
    }

    /**
     * Replaces only the field, not the arguments. onCreate overwrites it from the arguments when
     * they exist, and the screen changes only at the next bind.
     */
    public void setMediaInfo(FormatInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    /**
     * Same pattern as updateVideoSize, using audioKilobytes and the audio row.
     */
    public boolean updateAudioSize(float audioKilobytes, View v) {
        if (v == null)
            v = getView();
        try {
            long size = 0;
            float percentage = 0;
            mediaInfo.audioKilobytes = audioKilobytes;
            if (audioKilobytes > 0) {
                size = (long) (mediaInfo.audioKilobytes * 1000);
                percentage = (size / (float) mediaInfo.size) * 100;
            }
            if (v == null)
                return false;
            v.findViewById(R.id.pb_audio_size).setVisibility(View.GONE);
            v.findViewById(R.id.sv_audio_size).setVisibility(View.VISIBLE);
            TextView videoSizeView = v.findViewById(R.id.txt_audio_size);
            videoSizeView.setText(
                    mediaInfo.audioKilobytes > 0
                            ? String.format("%s(%s%%)", AppUtils.formatFileSize(size), String.format(Locale.US, "%.2f", percentage))
                            : getString(R.string.all_not_available));
        } catch (Exception ignored) {
        }
        return true;
    }

    /**
     * Same pattern as updateVideoSize, using subtitleKilobytes and the subtitle row.
     */
    public boolean updateSubtitleSize(float subtitleKilobytes, View v) {
        if (v == null)
            v = getView();
        try {
            long size = 0;
            float percentage = 0;
            mediaInfo.subtitleKilobytes = subtitleKilobytes;
            if (subtitleKilobytes > 0) {
                size = (long) (mediaInfo.subtitleKilobytes * 1000);
                percentage = (size / (float) mediaInfo.size) * 100;
            }
            if (v == null)
                return false;
            v.findViewById(R.id.pb_subtitle_size).setVisibility(View.GONE);
            v.findViewById(R.id.sv_subtitle_size).setVisibility(View.VISIBLE);
            TextView videoSizeView = v.findViewById(R.id.txt_subtitle_size);
            videoSizeView.setText(
                    mediaInfo.subtitleKilobytes > 0
                            ? String.format("%s(%s%%)", AppUtils.formatFileSize(size), String.format(Locale.US, "%.2f", percentage))
                            : getString(R.string.all_not_available));
        } catch (Exception ignored) {
        }
        return true;
    }

    /**
     * Same pattern as updateVideoSize, using attachmentKilobytes and the attachment row.
     */
    public boolean updateAttachSize(float attachmentKilobytes, View v) {
        if (v == null)
            v = getView();
        try {
            long size = 0;
            float percentage = 0;
            mediaInfo.attachmentKilobytes = attachmentKilobytes;
            if (attachmentKilobytes > 0) {
                size = (long) (mediaInfo.attachmentKilobytes * 1000);
                percentage = (size / (float) mediaInfo.size) * 100;
            }
            if (v == null)
                return false;
            v.findViewById(R.id.pb_attach_size).setVisibility(View.GONE);
            v.findViewById(R.id.sv_attach_size).setVisibility(View.VISIBLE);
            TextView videoSizeView = v.findViewById(R.id.txt_attach_size);
            videoSizeView.setText(
                    mediaInfo.attachmentKilobytes > 0
                            ? String.format("%s(%s%%)", AppUtils.formatFileSize(size), String.format(Locale.US, "%.2f", percentage))
                            : getString(R.string.all_not_available));
        } catch (Exception ignored) {
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mediaInfo = (FormatInfo) getArguments().getSerializable(AppConstants.EXTRA_INTENT_DATA);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // On later calls the cached view is reused, so bindViews runs again on the existing tree
        // with the current mediaInfo, including sizes stored while there was no view.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.fragment_general_info, container, false);
        bindViews(rootView);
        return rootView;
    }
}
