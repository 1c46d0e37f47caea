/*
 * Lists device media of one type chosen in a spinner and lets the user open, play, share, rename,
 * edit or delete each item. The spinner position is stored as a preference and drives
 * showMediaList, which queries MediaStoreHelper and either creates the MediaGalleryAdapter or
 * refreshes it. A tap opens MediaInfoActivity with the file path, and a long press builds a dialog
 * whose labels and Runnable handlers are kept in matching order. Rename and delete change files on
 * disk, update the adapter, request a media scan and set mediaChanged. onDestroy reads that flag
 * to ask for a storage rescan on older Android releases.
 */
package com.briderio.media_information.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.briderio.media_information.R;
import com.briderio.media_information.adapter.MediaGalleryAdapter;
import com.briderio.media_information.b.AppConstants;
import com.briderio.media_information.b.BackgroundTask;
import com.briderio.media_information.b.MediaSummary;
import com.briderio.media_information.util.AppUtils;
import com.briderio.media_information.util.DialogHelper;
import com.briderio.media_information.util.MediaStoreHelper;
import com.briderio.media_information.util.StoreLinks;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

public class MediaGalleryActivity extends Activity
{
    /**
     * Null until the first showMediaList call creates it. Later calls only refresh its items, and
     * rename and delete edit it in place. It stays null if storage was not mounted in onCreate.
     */
    private MediaGalleryAdapter mediaAdapter;
    /**
     * Set after a rename or delete succeeds, or after the entry of a missing file is dropped.
     * onDestroy reads it to decide whether to broadcast a storage rescan.
     */
    private boolean mediaChanged;

    /**
     * Fills the spinner from the media_type array, restores the last chosen type and shows its
     * list. It then loads a banner ad when the lite check passes.
     */
    private void setupSpinner()
    {
        Spinner spinner = (Spinner) findViewById(R.id.spn_media_type);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.media_type, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Spinner positions start at 0 and stored gallery types start at 1, so position 0
                // is saved and shown as type 1. The choice is saved first because the long-press
                // dialog, playFile and shareFile read the type back from the preference, not from
                // the list.
                AppUtils.putPreference(AppConstants.PREF_GALLERY_TYPE, (position + 1));
                showMediaList(position + 1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // Restores the saved type, or GALLERY_TYPE_VIDEO when none is stored, and turns it back
        // into a 0-based spinner position. The list is shown directly here. If the spinner
        // listener also reports this selection, showMediaList finds the adapter already built and
        // only refreshes it.
        int selectedMediaType = (int) AppUtils.getPreference(AppConstants.PREF_GALLERY_TYPE, AppConstants.GALLERY_TYPE_VIDEO);
        spinner.setSelection(selectedMediaType - 1);
        showMediaList(selectedMediaType);

        // Ads load only when the literal "lite" starts with AppConstants.FLAVOR_LITE. onCreate
        // uses the same test to choose the layout that holds adView.
        if ("lite".startsWith(AppConstants.FLAVOR_LITE))
        {
            AdView mAdView = (AdView) findViewById(R.id.adView);
            mAdView.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, AppUtils.buildAdRequestBundle()).build());
        }
    }

    /**
     * The query result sets the visibility of txt_instructions: hidden for an empty list, shown
     * otherwise.
     */
    private void showMediaList(int mediaType)
    {
        ArrayList<MediaSummary> result = MediaStoreHelper.queryMediaList(this, mediaType);

        if (result.size() == 0)
        {
            findViewById(R.id.txt_instructions).setVisibility(View.GONE);
        }
        else
        {
            findViewById(R.id.txt_instructions).setVisibility(View.VISIBLE);
        }

        // The adapter, its listener and the RecyclerView's layout manager are built only once, so
        // switching types never rebuilds the view.
        if (mediaAdapter == null)
        {
            mediaAdapter = new MediaGalleryAdapter(this, mediaType, result, new MediaGalleryAdapter.OnMediaActionListener()
            {
                @Override
                public void onItemClick(MediaSummary media)
                {
                    openMediaInfo(media);
                }

                @Override
                public void onItemLongClick(final MediaSummary media)
                {
                    // Labels in actions and Runnables in actionHandlers are matched by index, so
                    // each add must follow the label order. For images the order is delete, share,
                    // rename. For other types it is play, more options (editMedia), delete, share,
                    // rename. If the file is gone, only delete is offered, and it just drops the
                    // stale entry.
                    final File file = new File(media.path);
                    String[] actions;
                    final ArrayList<Runnable> actionHandlers = new ArrayList<>();

                    Runnable deleteAction = new Runnable()
                    {
                        public void run()
                        {
                            deleteMedia(media);
                        }
                    };

                    if (file.exists())
                    {
                        Runnable playAction = new Runnable()
                        {
                            public void run()
                            {
                                playFile(file);
                            }
                        };
                        Runnable shareAction = new Runnable()
                        {
                            public void run()
                            {
                                shareFile(file);
                            }
                        };
                        Runnable renameAction = new Runnable()
                        {
                            public void run()
                            {
                                renameMedia(media);
                            }
                        };
                        Runnable editAction = new Runnable()
                        {
                            public void run()
                            {
                                editMedia(media);
                            }
                        };

                        // The type comes from the preference, not from the mediaType this adapter
                        // was built with, so it reflects the spinner's current choice.
                        int galleryType = (int) AppUtils.getPreference(AppConstants.PREF_GALLERY_TYPE, AppConstants.GALLERY_TYPE_VIDEO);

                        if (galleryType == AppConstants.GALLERY_TYPE_IMAGE)
                        {
                            actions = new String[] {getString(R.string.all_delete), getString(R.string.all_share), getString(R.string.all_rename)};
                        }
                        else
                        {
                            actions = new String[] {getString(R.string.all_play), getString(R.string.all_more_options), getString(R.string.all_delete),
                                getString(R.string.all_share), getString(R.string.all_rename)};
                            // Play and edit are added before the three shared handlers so they sit
                            // at indexes 0 and 1, matching the first two labels.
                            actionHandlers.add(playAction);
                            actionHandlers.add(editAction);
                        }

                        actionHandlers.add(deleteAction);
                        actionHandlers.add(shareAction);
                        actionHandlers.add(renameAction);
                    }
                    else
                    {
                        actions = new String[] {getString(R.string.all_delete)};
                        actionHandlers.add(deleteAction);
                    }

                    DialogHelper.showListDialog(MediaGalleryActivity.this, "", true, actions, actionHandlers);
                }
            });

            RecyclerView view = (RecyclerView) findViewById(R.id.rv_media_gallery);
            view.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            view.setAdapter(mediaAdapter);
        }
        else
        {
            mediaAdapter.updateItems(mediaType, result);
        }
    }

    /**
     * Passes only the file path, under EXTRA_INTENT_DATA, to MediaInfoActivity.
     */
    private void openMediaInfo(MediaSummary media)
    {
        Intent intent = new Intent(this, MediaInfoActivity.class);
        intent.putExtra(AppConstants.EXTRA_INTENT_DATA, media.path);
        startActivity(intent);
    }

    private void playFile(File file)
    {
        try
        {
            int galleryType = (int) AppUtils.getPreference(AppConstants.PREF_GALLERY_TYPE, AppConstants.GALLERY_TYPE_VIDEO);
            String mediaType = (galleryType == AppConstants.GALLERY_TYPE_AUDIO) ? "audio/*" : ((galleryType == AppConstants.GALLERY_TYPE_IMAGE) ? "image/*" : "video/*");
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                uri = FileProvider.getUriForFile(this, "com.briderio.media_information.provider", file);
            }
            else
            {
                uri = Uri.fromFile(file);
            }

            // noOpRunnable is a field whose initializer has already run by the time this method
            // can be called, so it is never null here.
            AppUtils.launchIntentChooser(this, Intent.ACTION_VIEW, uri, mediaType, getString(R.string.message_play_video_using), -1,
                noOpRunnable, getString(R.string.error_message_play_video_app_error), null);
        }
        catch (ActivityNotFoundException anfe)
        {
            // Shown when no activity can handle the view intent.
            DialogHelper.showAlert(this, "", getString(R.string.error_message_video_play_not_available), "OK");
        }
    }

    /**
     * Asks for a new name and renames the file within its own folder. The dialog stays open after
     * a duplicate name or a failed rename, so the user can try again.
     */
    private void renameMedia(final MediaSummary media)
    {
        String title = getString(R.string.all_rename), message = getString(R.string.message_enter_new_name);

        DialogHelper.showInputDialog(this, title, message, getString(R.string.all_cancel), getString(R.string.all_ok), null, new BackgroundTask()
        {
            @Override
            public void run()
            {
                // The code relies on the dialog helper setting context to the input EditText and
                // payload to the AlertDialog. Any other type there would throw ClassCastException.
                EditText editText = (EditText) context;
                File file = new File(media.path);
                // The trimmed input is joined to the file's own folder, so " b.mp4 " entered for
                // /sdcard/Movies/a.mp4 gives /sdcard/Movies/b.mp4.
                File newFile = new File(file.getParent() + File.separator + editText.getText().toString().trim());

                if (newFile.exists())
                {
                    editText.setError(getString(R.string.message_duplicate_file_name));
                }
                else if (file.renameTo(newFile))
                {
                    mediaChanged = true;
                    editText.setError(null);
                    mediaAdapter.updateItemFile(media, newFile.getAbsolutePath());
                    // Both paths are scanned so the media store can drop the old entry and index
                    // the new one.
                    AppUtils.scanFiles(getApplicationContext(), new String[]{file.getAbsolutePath(), newFile.getAbsolutePath()});
                    ((AlertDialog) payload).dismiss();
                }
                else
                {
                    AppUtils.showToast(getString(R.string.message_try_again), Toast.LENGTH_LONG);
                }
            }
        });
    }

    /**
     * Builds an ACTION_SEND intent with the file as EXTRA_STREAM. It uses the same gallery-type
     * MIME mapping and Android N FileProvider rule as playFile, then shows a share chooser.
     */
    private void shareFile(File file)
    {
        Intent intent = new Intent(Intent.ACTION_SEND);
        int galleryType = (int) AppUtils.getPreference(AppConstants.PREF_GALLERY_TYPE, AppConstants.GALLERY_TYPE_VIDEO);
        String mediaType = (galleryType == AppConstants.GALLERY_TYPE_AUDIO) ? "audio/*" : ((galleryType == AppConstants.GALLERY_TYPE_IMAGE) ? "image/*" : "video/*");

        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            uri = FileProvider.getUriForFile(this, "com.briderio.media_information.provider", file);
        }
        else
        {
            uri = Uri.fromFile(file);
        }
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType(mediaType);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.all_share_using)), AppConstants.REQUEST_CODE_SETTINGS);
    }

    /**
     * For an existing file, asks for confirmation before deleting anything. The item's name is put
     * into the message through String.format.
     */
    private void deleteMedia(final MediaSummary media)
    {
        File file = new File(media.path);

        if (file.exists())
        {
            final String path = media.path;
            final String videoName = media.name;

            DialogHelper.showChoiceDialog(this, getString(R.string.all_delete), String.format(getString(R.string.message_delete_video_confirmation), videoName),
                getString(R.string.all_yes), getString(R.string.all_no), "", new BackgroundTask()
                {
                    @Override
                    public void run()
                    {
                        // The file is checked again inside the callback because it may have
                        // changed while the dialog was open. The media-store row is removed only
                        // after the file itself is deleted.
                        File file = new File(path);
                        if (file.exists() && file.delete())
                        {
                            try
                            {
                                // Finds the row in the video table whose DATA column equals the
                                // deleted file's absolute path, then deletes that row by its _ID.
                                String[] projection = { MediaStore.Video.Media._ID };
                                String whereClause = MediaStore.Video.Media.DATA + " = ?";
                                String[] whereClauseArgs = { file.getAbsolutePath() };

                                // Issue the query
                                Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, whereClause, whereClauseArgs, null);

                                if (cursor != null && cursor.moveToFirst())
                                {
                                    // Construct the URI for the file
                                    int index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
                                    long id = cursor.getLong(index);
                                    Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);

                                    // Delete the entry from the media database.
                                    getContentResolver().delete(uri, null, null);
                                }

                                if (cursor != null)
                                {
                                    cursor.close();
                                }
                            }
                            catch (Exception e) {}

                            // Runs whether or not the media-store lookup worked, since any error
                            // there is caught and ignored. The item leaves the list and a scan of
                            // the old path is requested.
                            mediaChanged = true;
                            mediaAdapter.removeItem(media);
                            AppUtils.scanFiles(MediaGalleryActivity.this, new String[] {media.path});
                        }
                        else
                        {
                            // Reached when the file vanished before confirmation or delete()
                            // returned false. The item stays in the list.
                            AppUtils.showToast(getString(R.string.message_try_again), Toast.LENGTH_LONG);
                        }
                    }
                }, null, null, false);
        }
        else
        {
            // The file is already gone, so only its entry is left to remove.
            mediaChanged = true;
            mediaAdapter.removeItem(media);
            AppUtils.scanFiles(this, new String[] {media.path});
        }
    }

    /**
     * Opens the separate editor package with the media path if it is installed. Otherwise it opens
     * the editor's store page, built from StoreLinks.marketUrl. The path is sent only to the
     * installed app.
     */
    private void editMedia(MediaSummary media)
    {
        try
        {
            Intent intent = getPackageManager().getLaunchIntentForPackage("com.briderio.videoandimageeditor");
            if (intent == null)
            {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(StoreLinks.marketUrl + "com.briderio.videoandimageeditor"));
            }
            else
            {
                intent.putExtra(AppConstants.EXTRA_INTENT_DATA, media.path);
            }
            // NEW_TASK is added to both intents. Any exception while starting them ends in a retry
            // toast.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        catch (Exception e)
        {
            AppUtils.showToast(getString(R.string.message_try_again), Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout is chosen with the same flavor test as the ad code, so only the lite layout
        // is expected to carry adView.
        setContentView("lite".startsWith(AppConstants.FLAVOR_LITE) ? R.layout.media_gallery_lite_activity : R.layout.video_gallery_pro_activity);
        // Without mounted storage the spinner is never set up, and the alert's action closes the
        // activity.
        if (AppUtils.isExternalStorageMounted())
        {
            setupSpinner();
        }
        else
        {
            DialogHelper.showAlertWithAction(this, getString(R.string.error_title_media_error), getString(R.string.error_message_media_error), getString(R.string.all_ok),
                new Runnable()
                {
                    public void run()
                    {
                        MediaGalleryActivity.this.finish();
                    }
                });
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // A rescan of the whole external storage is requested only after a change and only below
        // KitKat; from KitKat on this broadcast is reserved for the system. Any failure is ignored
        // because the activity is already closing.
        if (mediaChanged && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
        {
            try
            {
                Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory()));
                sendBroadcast(intent);
            }
            catch (Exception e) {}
        }
    }

    /**
     * Passed to launchIntentChooser by playFile.
     */
    private Runnable noOpRunnable = new Runnable()
    {
        public void run() {}
    };
}
