/*
 * Shows one row per media stream, all of one kind set by the streamType given at construction: 1
 * video, 2 audio or 3 subtitle. onCreateViewHolder picks the holder from streamType alone, and
 * onBindViewHolder fills it from the StreamInfo at that position, with a nested tag list in each
 * row. Video and audio rows have a bitrate graph button whose tag holds a FrameStats with the row
 * position, stream kind and duration, passed to the listener on click. The frame count can be
 * unknown at first. updateNbFrames fills it in later for a stream index and rebinds that row,
 * which replaces the progress bar with the count.
 */
package com.briderio.media_information.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briderio.media_information.MediaInformationApplication;
import com.briderio.media_information.R;
import com.briderio.media_information.b.FrameStats;
import com.briderio.media_information.b.StreamInfo;
import com.briderio.media_information.util.AppUtils;

import java.util.ArrayList;
import java.util.Locale;

public class StreamInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Set only in the constructor, so every row in this adapter uses the same layout.
     */
    private int streamType;
    /**
     * The caller's list. updateNbFrames changes the StreamInfo objects inside it.
     */
    private ArrayList<StreamInfo> streams;
    /**
     * Receives the FrameStats of the row whose bitrate graph button was tapped. When it is null,
     * taps are ignored.
     */
    private OnBitrateGraphListener listener;

    public interface OnBitrateGraphListener {
        void onBitrateGraphClick(FrameStats frameStats);
    }

    /**
     * Constructor
     */
    public StreamInfoAdapter(OnBitrateGraphListener listener, ArrayList<StreamInfo> streams, int streamType) {
        this.streams = streams;
        this.streamType = streamType;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives zero rows, so onBindViewHolder is never called and never
        // reads the list.
        return streams == null || streams.size() == 0 ? 0 : streams.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // Read before the branch because every holder type binds from the same StreamInfo.
        final StreamInfo stream = streams.get(position);
        if (viewHolder instanceof AudioStreamHolder) {
            final AudioStreamHolder aHolder = (AudioStreamHolder) viewHolder;
            // FrameStats here only carries data to the listener. streamPosition holds the row
            // position. The cast to long drops any fraction of the duration, so 12.9 becomes 12.
            FrameStats frameStats = new FrameStats();
            // these are always audio frames
            frameStats.video = false;
            frameStats.streamPosition = position;
            frameStats.duration = (long) stream.duration;
            // The tag is reset on every bind, so a recycled button carries the FrameStats of the
            // row it now shows.
            aHolder.bitrateGraphButton.setTag(frameStats);
            aHolder.bitrateGraphButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View btn) {
                    if (btn.getTag() == null || listener == null)
                        return;
                    listener.onBitrateGraphClick((FrameStats) btn.getTag());
                }
            });
            // String.valueOf is needed because TextView.setText with an int looks up a string
            // resource instead of printing the number.
            aHolder.streamIndex.setText(String.valueOf(stream.index));
            aHolder.avgFrameRate.setText(stream.avgFrameRate);
            // A bit rate of 0 shows "N/A". Any other value is cast to long, formatted by AppUtils
            // and given a "/s" suffix.
            aHolder.bitRate.setText(stream.bitRate == 0 ? "N/A" :
                    String.format(Locale.US, "%s/s", AppUtils.formatFileSizeBits((long) stream.bitRate)));
            aHolder.maxBitRate.setText(stream.maxBitRate == 0 ? "N/A" :
                    String.format(Locale.US, "%s/s", AppUtils.formatFileSizeBits((long) stream.maxBitRate)));
            aHolder.codecName.setText(stream.codecName);
            aHolder.codecLongName.setText(stream.codecLongName);
            aHolder.profile.setText(stream.profile);
            aHolder.codecTimeBase.setText(stream.codecTimeBase);
            // Duration and start time both go through AppUtils.formatDuration, so the two use the
            // same display format.
            aHolder.duration.setText(AppUtils.formatDuration(stream.duration));
            aHolder.codecTagString.setText(stream.codecTagString);
            aHolder.sampleFormat.setText(stream.sampleFormat);
            aHolder.sampleRate.setText(stream.sampleRate);
            aHolder.channels.setText(stream.channels);
            aHolder.channelLayout.setText(stream.channelLayout);
            aHolder.bitsPerSample.setText(String.valueOf(stream.bitsPerSample));
            aHolder.rFrameRate.setText(stream.frameRate);
            aHolder.timeBase.setText(stream.timeBase);
            aHolder.startPts.setText(String.valueOf(stream.startPts));
            aHolder.startTime.setText(AppUtils.formatDuration(stream.startTime));
            // The frame count can arrive later through updateNbFrames. Until it is positive, the
            // progress bar shows in place of the count.
            if (stream.frameCountTotal > 0) {
                aHolder.nbFramesProgress.setVisibility(View.GONE);
                aHolder.nbFramesScroll.setVisibility(View.VISIBLE);
                aHolder.nbFrames.setText(String.valueOf(stream.frameCountTotal));
            } else {
                aHolder.nbFramesProgress.setVisibility(View.VISIBLE);
                aHolder.nbFramesScroll.setVisibility(View.GONE);
            }
            // Each bind gives the nested list a fresh layout manager built on the application
            // context.
            aHolder.audioTagsList.setLayoutManager(new LinearLayoutManager(MediaInformationApplication.getInstance(),
                    LinearLayoutManager.VERTICAL, false));
            // A new TagListAdapter per bind replaces whatever tags a recycled row showed before.
            aHolder.audioTagsList.setAdapter(new TagListAdapter(stream.tags));
        } else if (viewHolder instanceof VideoStreamHolder) {
            final VideoStreamHolder vHolder = (VideoStreamHolder) viewHolder;
            // Built the same way as in the audio branch, but marked as video so the listener can
            // tell the stream kinds apart.
            FrameStats frameStats = new FrameStats();
            // these are always video frames
            frameStats.video = true;
            frameStats.streamPosition = position;
            frameStats.duration = (long) stream.duration;
            vHolder.bitrateGraphButton.setTag(frameStats);
            vHolder.bitrateGraphButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View btn) {
                    if (btn.getTag() == null || listener == null)
                        return;
                    listener.onBitrateGraphClick((FrameStats) btn.getTag());
                }
            });
            vHolder.avgFrameRate.setText(stream.avgFrameRate);
            vHolder.bitRate.setText(stream.bitRate == 0 ? "N/A" :
                    String.format(Locale.US, "%s/s", AppUtils.formatFileSizeBits((long) stream.bitRate)));
            vHolder.maxBitRate.setText(stream.maxBitRate == 0 ? "N/A" :
                    String.format(Locale.US, "%s/s", AppUtils.formatFileSizeBits((long) stream.maxBitRate)));
            vHolder.codecName.setText(stream.codecName);
            vHolder.codecLongName.setText(stream.codecLongName);
            vHolder.profile.setText(stream.level > 0 ? String.format(Locale.US, "%s@%.2f", stream.profile, (float) stream.level / 10) : stream.profile);
            vHolder.codecTimeBase.setText(stream.codecTimeBase);
            vHolder.duration.setText(AppUtils.formatDuration(stream.duration));
            vHolder.codecTagString.setText(stream.codecTagString);
            // The pixel format text comes from StreamInfo.getPixelFormatName, not from a raw
            // field.
            vHolder.pixelFormat.setText(stream.getPixelFormatName());
            vHolder.width.setText(String.valueOf(stream.width));
            vHolder.height.setText(String.valueOf(stream.height));
            vHolder.codedWidth.setText(String.valueOf(stream.codedWidth));
            vHolder.codedHeight.setText(String.valueOf(stream.codedHeight));
            vHolder.sampleAspectRatio.setText(stream.sampleAspectRatio);
            vHolder.displayAspectRatio.setText(stream.displayAspectRatio);
            vHolder.rFrameRate.setText(stream.frameRate);
            vHolder.avgFrameRate.setText(stream.avgFrameRate);
            vHolder.rFrameRate.setText(stream.frameRate);
            // Shows the hasBFrames value as text, whatever number it holds.
            vHolder.bFrames.setText(String.valueOf(stream.hasBFrames));
            vHolder.startPts.setText(String.valueOf(stream.startPts));
            vHolder.startTime.setText(AppUtils.formatDuration(stream.startTime));
            vHolder.streamIndex.setText(String.valueOf(stream.index));
            // Same rule as the audio rows: a positive count shows the number, and anything else
            // keeps the progress bar until updateNbFrames supplies a count.
            if (stream.frameCountTotal > 0) {
                vHolder.nbFramesProgress.setVisibility(View.GONE);
                vHolder.nbFramesScroll.setVisibility(View.VISIBLE);
                vHolder.nbFrames.setText(String.valueOf(stream.frameCountTotal));
            } else {
                vHolder.nbFramesProgress.setVisibility(View.VISIBLE);
                vHolder.nbFramesScroll.setVisibility(View.GONE);
            }
            vHolder.videoTagsList.setLayoutManager(new LinearLayoutManager(MediaInformationApplication.getInstance(),
                    LinearLayoutManager.VERTICAL, false));
            vHolder.videoTagsList.setAdapter(new TagListAdapter(stream.tags));

        } else if (viewHolder instanceof SubtitleStreamHolder) {
            final SubtitleStreamHolder sHolder = (SubtitleStreamHolder) viewHolder;
            // Subtitle rows show only the codec description, index, duration and tags. They have
            // no bitrate button and no frame count.
            sHolder.codecName.setText(stream.getCodecDescription());
            sHolder.streamIndex.setText(String.valueOf(stream.index));
            sHolder.duration.setText(AppUtils.formatDuration(stream.duration));
            sHolder.subtitleTagsList.setLayoutManager(new LinearLayoutManager(MediaInformationApplication.getInstance(),
                    LinearLayoutManager.VERTICAL, false));
            sHolder.subtitleTagsList.setAdapter(new TagListAdapter(stream.tags));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The view type is ignored; streamType alone decides the holder.
        if (streamType == 1) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.video_stream_info_list_item, viewGroup, false);
            return new VideoStreamHolder(v);
        } else if (streamType == 2) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.list_item_audio_stream_info, viewGroup, false);
            return new AudioStreamHolder(v);
        } else if (streamType == 3) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.list_item_subtitle_stream_info, viewGroup, false);
            return new SubtitleStreamHolder(v);
        } else {
            return null;
        }
    }

    /**
     * Looks up every child view once when the holder is created, so binding only sets text and
     * visibility.
     */
    private class VideoStreamHolder extends RecyclerView.ViewHolder {

        Button bitrateGraphButton;
        TextView codecName;
        TextView codecLongName;
        TextView profile;
        TextView codecTimeBase;
        TextView bitRate;
        TextView maxBitRate;
        TextView nbFrames;
        TextView duration;
        TextView codecTagString;
        TextView pixelFormat;
        TextView width;
        TextView height;
        TextView sampleAspectRatio;
        TextView displayAspectRatio;
        TextView rFrameRate;
        TextView avgFrameRate;
        TextView streamIndex;
        TextView startPts;
        TextView startTime;
        TextView bFrames;
        TextView codedWidth;
        TextView codedHeight;
        /**
         * Container that holds nbFrames. It swaps visibility with nbFramesProgress depending on
         * whether a frame count is known.
         */
        View nbFramesScroll;
        ProgressBar nbFramesProgress;
        RecyclerView videoTagsList;

        VideoStreamHolder(View itemView) {
            super(itemView);

            bitrateGraphButton = (Button) itemView.findViewById(R.id.btn_bitrate_graph);
            codecName = (TextView) itemView.findViewById(R.id.txt_codec_name);
            codecLongName = (TextView) itemView.findViewById(R.id.txt_codec_long_name);
            profile = (TextView) itemView.findViewById(R.id.txt_profile);
            codecTimeBase = (TextView) itemView.findViewById(R.id.txt_codec_time_base);
            bitRate = (TextView) itemView.findViewById(R.id.txt_bit_rate);
            streamIndex = (TextView) itemView.findViewById(R.id.txt_stream_index);
            maxBitRate = (TextView) itemView.findViewById(R.id.txt_max_bit_rate);
            nbFrames = (TextView) itemView.findViewById(R.id.txt_nb_frames);
            duration = (TextView) itemView.findViewById(R.id.txt_duration);
            codecTagString = (TextView) itemView.findViewById(R.id.txt_codec_tag_string);
            pixelFormat = (TextView) itemView.findViewById(R.id.txt_pixel_fmt);
            width = (TextView) itemView.findViewById(R.id.txt_width);
            height = (TextView) itemView.findViewById(R.id.txt_height);
            sampleAspectRatio = (TextView) itemView.findViewById(R.id.txt_sample_aspect_ratio);
            displayAspectRatio = (TextView) itemView.findViewById(R.id.txt_dar);
            rFrameRate = (TextView) itemView.findViewById(R.id.txt_r_frame_rate);
            avgFrameRate = (TextView) itemView.findViewById(R.id.txt_avg_frame_rate);
            startPts = (TextView) itemView.findViewById(R.id.txt_start_pts);
            startTime = (TextView) itemView.findViewById(R.id.txt_start_time);
            bFrames = (TextView) itemView.findViewById(R.id.txt_b_frames);
            codedWidth = (TextView) itemView.findViewById(R.id.txt_coded_width);
            codedHeight = (TextView) itemView.findViewById(R.id.txt_coded_height);
            nbFramesProgress = (ProgressBar) itemView.findViewById(R.id.pb_nb_frames);
            nbFramesScroll = itemView.findViewById(R.id.hsv_nb_frames);
            videoTagsList = (RecyclerView) itemView.findViewById(R.id.rv_video_tags);
        }
    }

    /**
     * Like the video holder, but with sample, channel and time base fields in place of the picture
     * size and aspect fields.
     */
    private class AudioStreamHolder extends RecyclerView.ViewHolder {
        Button bitrateGraphButton;
        TextView codecName;
        TextView codecLongName;
        TextView profile;
        TextView codecTimeBase;
        TextView bitRate;
        TextView maxBitRate;
        TextView nbFrames;
        TextView duration;
        TextView codecTagString;
        TextView sampleFormat;
        TextView sampleRate;
        TextView channels;
        TextView streamIndex;
        TextView channelLayout;
        TextView bitsPerSample;
        TextView rFrameRate;
        TextView avgFrameRate;
        TextView timeBase;
        TextView startPts;
        TextView startTime;
        View nbFramesScroll;
        ProgressBar nbFramesProgress;
        RecyclerView audioTagsList;

        AudioStreamHolder(View itemView) {
            super(itemView);
            bitrateGraphButton = (Button) itemView.findViewById(R.id.btn_bitrate_graph);
            codecName = (TextView) itemView.findViewById(R.id.txt_codec_name);
            codecLongName = (TextView) itemView.findViewById(R.id.txt_codec_long_name);
            profile = (TextView) itemView.findViewById(R.id.txt_profile);
            codecTimeBase = (TextView) itemView.findViewById(R.id.txt_codec_time_base);
            bitRate = (TextView) itemView.findViewById(R.id.txt_bit_rate);
            maxBitRate = (TextView) itemView.findViewById(R.id.txt_max_bit_rate);
            nbFrames = (TextView) itemView.findViewById(R.id.txt_nb_frames);
            duration = (TextView) itemView.findViewById(R.id.txt_duration);
            codecTagString = (TextView) itemView.findViewById(R.id.txt_codec_tag_string);
            sampleFormat = (TextView) itemView.findViewById(R.id.txt_sample_fmt);
            sampleRate = (TextView) itemView.findViewById(R.id.txt_sample_rate);
            channels = (TextView) itemView.findViewById(R.id.txt_channels);
            streamIndex = (TextView) itemView.findViewById(R.id.txt_stream_index);
            channelLayout = (TextView) itemView.findViewById(R.id.txt_channel_layout);
            bitsPerSample = (TextView) itemView.findViewById(R.id.txt_bits_per_sample);
            rFrameRate = (TextView) itemView.findViewById(R.id.txt_r_frame_rate);
            avgFrameRate = (TextView) itemView.findViewById(R.id.txt_avg_frame_rate);
            timeBase = (TextView) itemView.findViewById(R.id.txt_time_base);
            startPts = (TextView) itemView.findViewById(R.id.txt_start_pts);
            startTime = (TextView) itemView.findViewById(R.id.txt_start_time);
            nbFramesProgress = (ProgressBar) itemView.findViewById(R.id.pb_nb_frames);
            nbFramesScroll = itemView.findViewById(R.id.hsv_nb_frames);
            audioTagsList = (RecyclerView) itemView.findViewById(R.id.rv_audio_tags);
        }
    }

    /**
     * Has no bitrate button or frame count views, matching the short subtitle branch of
     * onBindViewHolder.
     */
    private class SubtitleStreamHolder extends RecyclerView.ViewHolder {
        TextView codecName;
        TextView streamIndex;
        TextView duration;
        RecyclerView subtitleTagsList;

        SubtitleStreamHolder(View itemView) {
            super(itemView);
            codecName = (TextView) itemView.findViewById(R.id.txt_codec_name);
            streamIndex = (TextView) itemView.findViewById(R.id.txt_stream_index);
            duration = (TextView) itemView.findViewById(R.id.txt_duration);
            subtitleTagsList = (RecyclerView) itemView.findViewById(R.id.rv_subtitle_tags);
        }
    }

    /**
     * Matches on StreamInfo.index, the stream's own index, not on list position, and updates only
     * the first match. Example: with rows for streams 0 and 2, updateNbFrames(2, 1500) changes
     * position 1 and rebinds it to show 1500. With no match nothing changes, and a count of 0 or
     * less keeps the progress bar. The list must not be null, and as with any adapter
     * notification, this should run on the main thread.
     */
    public void updateNbFrames(int streamIndex, int nbFrames) {
        for (int i = 0; i < streams.size(); i++) {
            StreamInfo inf = streams.get(i);
            if (inf.index != streamIndex)
                continue;
            inf.frameCountTotal = nbFrames;
            streams.set(i, inf);
            // Rebinding this row runs the frameCountTotal check in onBindViewHolder, which
            // switches it from the progress bar to the count.
            notifyItemChanged(i);
            break;
        }
    }
}
