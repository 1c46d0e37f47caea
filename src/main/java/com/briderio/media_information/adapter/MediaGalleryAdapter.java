/*
 * Lists media items of one kind (video, audio or image), with a single placeholder row when the
 * list is null or empty. The one mediaType value picks the layout for every row through
 * getItemViewType and onCreateViewHolder. onBindViewHolder fills the matching holder and loads
 * MediaStore thumbnails for video and image rows. Clicks and long clicks read the row position
 * from the root view's tag and pass that item to the listener. removeItem and updateItemFile
 * change the held list in place and notify only the rows they touch, while updateItems swaps the
 * whole list and rebinds everything.
 */
package com.briderio.media_information.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briderio.media_information.R;
import com.briderio.media_information.b.AppConstants;
import com.briderio.media_information.b.MediaSummary;
import com.briderio.media_information.b.UniqueFileName;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class MediaGalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for string resources during binding and for the content resolver in loadThumbnail.
     */
    private Context context;
    /**
     * The caller's own list object, not a copy, so removeItem and updateItemFile change that list
     * too. A null or empty list shows the placeholder row.
     */
    private ArrayList<MediaSummary> items;
    /**
     * Compared against the AppConstants gallery types. It applies to every row at once, so the
     * list never mixes layouts.
     */
    private int mediaType;
    private OnMediaActionListener listener;
    /**
     * Formats dateAdded as day/month/year in the device's default locale for the details line of
     * each row.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

    /**
     * Gets the MediaSummary of the row that was tapped or long-pressed.
     */
    public interface OnMediaActionListener {
        void onItemClick(MediaSummary media);

        void onItemLongClick(MediaSummary media);
    }

    /**
     * Looks up the row's child views once, so binding does no findViewById calls.
     */
    private class VideoViewHolder extends RecyclerView.ViewHolder {
        View root;
        ImageView thumbnail;
        TextView duration;
        TextView videoName;
        TextView details;

        VideoViewHolder(View itemView) {
            super(itemView);

            root = itemView;
            thumbnail = (ImageView) itemView.findViewById(R.id.img_thumbnail);
            duration = (TextView) itemView.findViewById(R.id.txt_duration);
            videoName = (TextView) itemView.findViewById(R.id.txt_videoName);
            details = (TextView) itemView.findViewById(R.id.txt_details);
        }
    }

    private class ImageViewHolder extends RecyclerView.ViewHolder {
        View root;
        ImageView thumbnail;
        TextView imageName;
        TextView details;

        ImageViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            thumbnail = (ImageView) itemView.findViewById(R.id.img_thumbnail);
            imageName = (TextView) itemView.findViewById(R.id.txt_imageName);
            details = (TextView) itemView.findViewById(R.id.txt_details);
        }
    }

    private class AudioViewHolder extends RecyclerView.ViewHolder {

        View root;
        TextView audioName;
        TextView details;


        AudioViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            audioName = (TextView) itemView.findViewById(R.id.txt_audioName);
            details = (TextView) itemView.findViewById(R.id.txt_details);
        }
    }

    /**
     * Inflated only for the placeholder row. onBindViewHolder has no branch for it, so it is never
     * filled.
     */
    private class EmptyViewHolder extends RecyclerView.ViewHolder {

        EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The id is passed to the MediaStore thumbnail lookup as a row id; callers pass
     * item.id, so that field must hold the media row id. The video type uses video
     * thumbnails and every other type uses image thumbnails. inSampleSize 1 means no downsampling.
     */
    private Bitmap loadThumbnail(long id, Context context) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 1;
        if (mediaType == AppConstants.GALLERY_TYPE_VIDEO)
            return MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), id, MediaStore.Video.Thumbnails.MICRO_KIND, opts);
        else
            return MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), id, MediaStore.Images.Thumbnails.MICRO_KIND, opts);
    }

    /**
     * Constructor.
     */
    public MediaGalleryAdapter(Context context, int mediaType, ArrayList<MediaSummary> items, OnMediaActionListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.mediaType = mediaType;
    }

    @Override
    public int getItemCount() {
        // Reports one row for a null or empty list so the placeholder can show. Example: 0 items
        // gives 1 row, and 3 items give 3 rows.
        return items == null || items.size() == 0 ? 1 : items.size();
    }

    /**
     * update the adapter's dataset
     */
    public void updateItems(int mediaType, ArrayList<MediaSummary> items) {
        // Type 1, 2 or 3 is chosen from mediaType for every row, so a change of mediaType needs
        // the full rebind below to recreate the holders.
        this.items = items;
        this.mediaType = mediaType;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {

        // Checked before mediaType so the placeholder wins for any media type. The value 4 must
        // match the placeholder branch in onCreateViewHolder.
        if (items == null || items.size() == 0)
            return 4;
        // Any mediaType that is neither video nor audio falls through to the image layout.
        if (mediaType == AppConstants.GALLERY_TYPE_VIDEO)
            return 1;   //video
        else if (mediaType == AppConstants.GALLERY_TYPE_AUDIO)
            return 2;   //audio
        else
            return 3;   //image
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        //load item view's variables

        if (viewHolder instanceof VideoViewHolder) {
            // Holders other than the placeholder exist only when the list has items, so position
            // indexes into items here.
            final MediaSummary item = items.get(position);
            VideoViewHolder vHolder = (VideoViewHolder) viewHolder;
            //set views
            vHolder.duration.setText(item.durationText);
            vHolder.videoName.setText(item.name);
            // dateAdded is read as seconds and times 1000 gives the milliseconds that Date
            // expects. Example: 1,000,000 becomes 1,000,000,000 ms. The format string takes size,
            // extension and date, in that order.
            String details = String.format(context.getString(R.string.gallery_list_item_info_text),
                    item.sizeText, item.extension, dateFormat.format(new Date(item.dateAdded * 1000)));
            vHolder.details.setText(details);
            // Loads the thumbnail synchronously during binding, using the video thumbnail store
            // because mediaType is video here.
            vHolder.thumbnail.setImageBitmap(loadThumbnail(item.id, context));
            // Each listener reads the position from the tag when the click happens. When
            // removeItem triggers a rebind, the shifted rows get new tags.
            vHolder.root.setTag(position);
            vHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (int) v.getTag();
                    MediaSummary item = items.get(pos);
                    if (listener != null)
                        listener.onItemClick(item);
                }
            });
            vHolder.root.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = (int) v.getTag();
                    MediaSummary item = items.get(pos);
                    if (listener != null)
                        listener.onItemLongClick(item);
                    // Consumes the long press only when a listener exists. Otherwise the press is
                    // left unhandled.
                    return listener != null;
                }
            });
        } else if (viewHolder instanceof AudioViewHolder) {
            final MediaSummary item = items.get(position);
            AudioViewHolder vHolder = (AudioViewHolder) viewHolder;
            //set views
            vHolder.audioName.setText(item.name);
            // Audio rows have no thumbnail, and the audio format string takes size, duration text
            // and date.
            String details = String.format(context.getString(R.string.audio_gallery_list_item_info_text),
                    item.sizeText, item.durationText, dateFormat.format(new Date(item.dateAdded * 1000)));
            vHolder.details.setText(details);
            vHolder.root.setTag(position);
            vHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (int) v.getTag();
                    MediaSummary item = items.get(pos);
                    if (listener != null)
                        listener.onItemClick(item);
                }
            });
            vHolder.root.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = (int) v.getTag();
                    MediaSummary item = items.get(pos);
                    if (listener != null)
                        listener.onItemLongClick(item);
                    return listener != null;
                }
            });
        } else if (viewHolder instanceof ImageViewHolder) {
            final MediaSummary item = items.get(position);
            ImageViewHolder iHolder = (ImageViewHolder) viewHolder;
            //set views
            iHolder.imageName.setText(item.name);
            String details = String.format(context.getString(R.string.gallery_list_item_info_text),
                    item.sizeText, item.extension, dateFormat.format(new Date(item.dateAdded * 1000)));
            iHolder.details.setText(details);
            // Here mediaType is not video, so loadThumbnail uses the image thumbnail store.
            iHolder.thumbnail.setImageBitmap(loadThumbnail(item.id, context));
            iHolder.root.setTag(position);
            iHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (int) v.getTag();
                    MediaSummary item = items.get(pos);
                    if (listener != null)
                        listener.onItemClick(item);
                }
            });
            iHolder.root.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = (int) v.getTag();
                    MediaSummary item = items.get(pos);
                    if (listener != null)
                        listener.onItemLongClick(item);
                    return listener != null;
                }
            });
        }
    }

    /**
     * Removes the item matching {@code item} from the list and notifies the removal
     */
    public void removeItem(MediaSummary item) {
        // Requires a non-null list. Rows are matched by id, scanning from the end, and only
        // the last match is removed. The range change rebinds the rows after i so their position
        // tags are updated. Removing the last item leaves one row, which becomes the placeholder.
        for (int i = items.size() - 1; i >= 0; i--) {
            MediaSummary p = items.get(i);
            if (p.id == item.id) {
                items.remove(i);
                if (items.size() == 0) {
                    // With no items left, the row count stays at 1, so row 0 is rebound as the
                    // placeholder instead of being removed.
                    notifyItemChanged(0);
                    break;
                }
                notifyItemRemoved(i);
                notifyItemRangeChanged(i, items.size());
                break;
            }
        }
    }

    /**
     * Updates the path and name of the item matching {@code target} from {@code newFilePath}
     */
    public void updateItemFile(MediaSummary target, String newFilePath) {

        // Matches by id and updates only the first match, in place. path takes the
        // absolute path and name takes the base name. With no match, nothing changes.
        for (int i = 0; i < items.size(); i++) {
            MediaSummary p = items.get(i);
            if (p.id == target.id) {
                UniqueFileName newFile = new UniqueFileName(newFilePath);
                p.path = newFile.getFile().getAbsolutePath();
                p.name = newFile.getBaseName();
                items.set(i, p);
                notifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Must stay in step with getItemViewType: 4 is the placeholder, 1 video, 2 audio, and
        // anything else is image.
        if (viewType == 4) {    //empty list
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.media_gallery_empty_view, viewGroup, false);
            return new EmptyViewHolder(v);
        } else if (viewType == 1) { //video
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.list_item_media_gallery, viewGroup, false);
            return new VideoViewHolder(v);
        } else if (viewType == 2) {  //audio
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.list_item_audio_gallery, viewGroup, false);
            return new AudioViewHolder(v);
        } else { //image
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.image_gallery_list_item, viewGroup, false);
            return new ImageViewHolder(v);
        }
    }
}
