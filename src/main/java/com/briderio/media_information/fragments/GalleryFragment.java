/*
 * Lists media of the type picked in a spinner and offers actions on a long press: play, open in an
 * editor, delete, share and rename. onCreateView drops the old adapter and calls setupSpinner.
 * setupSpinner checks external storage, restores the saved type and calls showMediaList, which
 * queries the media store and builds or refills the adapter. The context field is set in onAttach
 * and cleared in onDetach, and the action methods do nothing while it is null. Tapping an item
 * loads it only when the host is MediaInfoActivityTablets.
 */
package com.briderio.media_information.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.briderio.media_information.R;
import com.briderio.media_information.activity.MediaInfoActivityTablets;
import com.briderio.media_information.adapter.MediaGalleryAdapter;
import com.briderio.media_information.b.AppConstants;
import com.briderio.media_information.b.BackgroundTask;
import com.briderio.media_information.b.MediaSummary;
import com.briderio.media_information.util.AppUtils;
import com.briderio.media_information.util.DialogHelper;
import com.briderio.media_information.util.MediaStoreHelper;
import com.briderio.media_information.util.StoreLinks;

import java.io.File;
import java.util.ArrayList;

public class GalleryFragment extends Fragment {
    private Context context;
    private MediaGalleryAdapter adapter;

    /**
     * Media types are 1-based (spinner position + 1). The adapter is built on the first call for
     * each view and only refilled after that.
     */
    private void showMediaList(final int mediaType, View rootView) {
        ArrayList<MediaSummary> items = MediaStoreHelper.queryMediaList(rootView.getContext(), mediaType);

        // The instructions line is hidden when the query returns no items and shown otherwise.
        rootView.findViewById(R.id.txt_instructions).setVisibility(items.size() == 0 ? View.GONE : View.VISIBLE);

        // The adapter is null after each onCreateView, so a new view always gets a new adapter.
        if(adapter == null) {
            adapter = new MediaGalleryAdapter(rootView.getContext(), mediaType, items, new MediaGalleryAdapter.OnMediaActionListener() {
                @Override
                public void onItemClick(MediaSummary item) {
                    openMediaInfo(item);
                }

                @Override
                public void onItemLongClick(final MediaSummary item) {
                    // actions and tasks are parallel: label i runs task i. The "more options"
                    // label runs openInEditor.
                    final ArrayList<Runnable> tasks = new ArrayList<>();
                    final File file = new File(item.path);
                    String[] actions;

                    Runnable taskDeleteFile = new Runnable() {
                        @Override
                        public void run() {
                            deleteFile(item);
                        }
                    };

                    // A file that still exists gets all five actions. A missing file gets only
                    // delete, and deleteFile then just drops the entry.
                    if(file.exists()) {
                        Runnable taskPlayFile = new Runnable() {
                            @Override
                            public void run() {
                                playFile(file);
                            }
                        };

                        Runnable taskShareFile = new Runnable() {
                            @Override
                            public void run() {
                                shareFile(file);
                            }
                        };

                        Runnable taskRenameFile = new Runnable() {
                            @Override
                            public void run() {
                                renameFile(item);
                            }
                        };

                        Runnable taskEditFile = new Runnable() {
                            @Override
                            public void run() {
                                openInEditor(item);
                            }
                        };

                        actions = new String[] { getString(R.string.all_play), getString(R.string.all_more_options), getString(R.string.all_delete), getString(R.string.all_share), getString(R.string.all_rename) };
                        tasks.add(taskPlayFile);
                        tasks.add(taskEditFile);
                        tasks.add(taskDeleteFile);
                        tasks.add(taskShareFile);
                        tasks.add(taskRenameFile);
                    } else {
                        actions = new String[] { getString(R.string.all_delete) };
                        tasks.add(taskDeleteFile);
                    }

                    // The list dialog has an empty title and is shown only while an activity is
                    // attached.
                    if(getActivity() != null)
                        DialogHelper.showListDialog(getActivity(), "", true, actions, tasks);
                }
            });

            // The layout manager and the adapter are attached only when the adapter is first
            // built.
            RecyclerView rv = (RecyclerView) rootView.findViewById(R.id.rv_media_gallery);
            rv.setLayoutManager(new LinearLayoutManager(rootView.getContext(), LinearLayoutManager.VERTICAL, false));
            rv.setAdapter(adapter);
        } else {
            adapter.updateItems(mediaType, items);
        }
    }

    private void setupSpinner(final View rootView) {
        // Without mounted storage the spinner is never set up. Confirming the alert finishes the
        // host activity.
        if(!AppUtils.isExternalStorageMounted()) {
            DialogHelper.showAlertWithAction(rootView.getContext(), getString(R.string.error_title_media_error),
                    getString(R.string.error_message_media_error),
                    getString(R.string.all_ok),
                    new Runnable() {
                        @Override
                        public void run() {
                            getActivity().finish();
                        }
                    }
            );
        } else {
            Spinner sp = (Spinner) rootView.findViewById(R.id.spn_media_type);

            final ArrayAdapter<CharSequence> typeAdapter = ArrayAdapter.createFromResource(rootView.getContext(),
                    R.array.media_type, android.R.layout.simple_spinner_item);
            typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            sp.setAdapter(typeAdapter);

            sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Spinner positions are 0-based, while the stored type is 1-based: position 0
                    // is saved as 1.
                    AppUtils.putPreference(AppConstants.PREF_GALLERY_TYPE, position + 1);

                    // Uses the fragment's current view, not the rootView captured when the
                    // listener was set.
                    showMediaList(position + 1, getView());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Defaults to video. The stored type is converted back to a position: a stored 2
            // selects position 1.
            int mediaType = (int) AppUtils.getPreference(AppConstants.PREF_GALLERY_TYPE, AppConstants.GALLERY_TYPE_VIDEO);
            sp.setSelection(mediaType - 1);

            // Fills the list right away. When the spinner reports its selection, showMediaList
            // runs again and only refills the existing adapter.
            showMediaList(mediaType, rootView);
        }
    }

    private void openMediaInfo(MediaSummary item) {
        // Only the tablet host can load media, so with any other host a tap does nothing.
        if(context != null && context instanceof MediaInfoActivityTablets) {
            ((MediaInfoActivityTablets) context).loadMedia(item.path);
        }
    }

    private void playFile(File file) {
        if(context != null) {
            int galleryType = (int) AppUtils.getPreference(AppConstants.PREF_GALLERY_TYPE, AppConstants.GALLERY_TYPE_VIDEO);
            Uri fileUri;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                fileUri = FileProvider.getUriForFile(context, "com.briderio.media_information.provider", file);
            } else {
                fileUri = Uri.fromFile(file);
            }

            try {
                AppUtils.launchIntentChooser(context, Intent.ACTION_VIEW, fileUri,
                        galleryType == AppConstants.GALLERY_TYPE_IMAGE ? "image/*" : galleryType == AppConstants.GALLERY_TYPE_AUDIO ? "audio/*" : "video/*",
                        getString(R.string.message_play_video_using),
                        -1, null, getString(R.string.error_message_play_video_app_error), null);
            } catch (ActivityNotFoundException e) {
                // Shown when no app can handle the view intent.
                DialogHelper.showAlert(context, "", getString(R.string.error_message_video_play_not_available), null);
            }
        }
    }

    private void renameFile(final MediaSummary item) {
        if(context != null) {
            // The task runs when the OK button is pressed.
            DialogHelper.showInputDialog(context, getString(R.string.all_rename), getString(R.string.message_enter_new_name), getString(R.string.all_cancel), getString(R.string.all_ok), null, new BackgroundTask() {
                @Override
                public void run() {
                    // Inside the task, context and payload are fields of BackgroundTask, not of
                    // the fragment. The code treats context as the name input and payload as the
                    // dialog, and reaches the fragment's own context through GalleryFragment.this.
                    EditText txtFileName = (EditText) context;

                    final File source = new File(item.path);
                    // The new file stays in the same folder and the typed name is trimmed:
                    // "/sdcard/a.mp4" renamed to " b.mp4 " becomes "/sdcard/b.mp4". An empty name
                    // gives the folder itself, which exists, so the duplicate error is shown.
                    File dest = new File(source.getParent() + File.separator + txtFileName.getText().toString().trim());

                    // On an existing target the dialog stays open with an error on the input
                    // field.
                    if(dest.exists()) {
                        txtFileName.setError(getString(R.string.message_duplicate_file_name));
                    } else {
                        if(source.renameTo(dest)) {
                            txtFileName.setError(null);

                            // Both the adapter entry and the media store are updated. Scanning
                            // both paths covers the old path and the new one.
                            adapter.updateItemFile(item, dest.getAbsolutePath());

                            // Scan old and new paths
                            AppUtils.scanFiles(GalleryFragment.this.context, new String[] {source.getAbsolutePath(), dest.getAbsolutePath()});

                            ((AlertDialog) payload).dismiss();
                        } else {
                            // A failed rename shows a toast and leaves the dialog open.
                            AppUtils.showToast(getString(R.string.message_try_again), Toast.LENGTH_LONG);
                        }
                    }
                }
            });
        }
    }

    private void shareFile(File file) {
        if(context != null) {
            Uri fileUri;
            // The shared MIME type follows the same gallery-type rule used for playing.
            int galleryType = (int) AppUtils.getPreference(AppConstants.PREF_GALLERY_TYPE, AppConstants.GALLERY_TYPE_VIDEO);

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                fileUri = FileProvider.getUriForFile(context, "com.briderio.media_information.provider", file);
            } else {
                fileUri = Uri.fromFile(file);
            }

            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            shareIntent.setType(galleryType == AppConstants.GALLERY_TYPE_IMAGE ? "image/*" : galleryType == AppConstants.GALLERY_TYPE_AUDIO ? "audio/*" : "video/*");

            startActivityForResult(Intent.createChooser(shareIntent, getString(R.string.all_share_using)), AppConstants.REQUEST_CODE_SETTINGS);
        }
    }

    private void deleteFile(final MediaSummary item) {
        if(context != null) {
            final File file = new File(item.path);

            // A confirmation is asked for only when the file is still on disk.
            if(file.exists()) {
                final String path = item.path;
                String message = String.format(getString(R.string.message_delete_video_confirmation), item.name);

                DialogHelper.showChoiceDialog(context, getString(R.string.all_delete), message,
                        getString(R.string.all_yes), getString(R.string.all_no), "",
                        new BackgroundTask() {
                            @Override
                            public void run() {
                                File source = new File(path);
                                // The media store row is looked up only after the file was
                                // actually deleted.
                                if(source.delete()) {
                                    try {
                                        // Only the video table is searched by file path, so for
                                        // images or audio no row matches and nothing is removed
                                        // here.
                                        String[] projection = new String[]{MediaStore.Video.Media._ID};

                                        String selection = MediaStore.Video.Media.DATA + " = ?";
                                        String[] selectionArgs = new String[]{source.getAbsolutePath()};


                                        Uri queryUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                                        ContentResolver contentResolver = GalleryFragment.this.context.getContentResolver();


                                        Cursor cursor = contentResolver.query(
                                                queryUri,
                                                projection,
                                                selection,
                                                selectionArgs,
                                                null);

                                        // Only the first matching row is deleted.
                                        if (cursor != null && cursor.moveToFirst()) {

                                            // Deleting Row

                                            long videoId = cursor.getLong(
                                                    cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));

                                            Uri deleteUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoId);

                                            contentResolver.delete(deleteUri, null, null);

                                        }
                                        if (cursor != null) cursor.close();
                                    } catch (Exception e) {
                                        // Unable to remove entry from media store
                                    }

                                    // The entry leaves the list even when the media store cleanup
                                    // threw, because that exception is swallowed.
                                    adapter.removeItem(item);

                                    AppUtils.scanFiles(GalleryFragment.this.context, new String[] {item.path});
                                } else {
                                    // When the delete fails, the list is left unchanged.
                                    AppUtils.showToast(getString(R.string.message_try_again), Toast.LENGTH_LONG);
                                }
                            }
                        }, null, null, false);
            } else {
                // The file is already gone, so only its entry is left to remove.
                adapter.removeItem(item);
                AppUtils.scanFiles(context, new String[] {item.path});
            }
        }
    }

    private void openInEditor(MediaSummary item) {
        try {
            // A null launch intent means the editor app is not installed. The store page for its
            // package is opened instead, and the file path is passed only to an installed editor.
            Intent i = getActivity().getPackageManager().getLaunchIntentForPackage("com.briderio.videoandimageeditor");
            if(i == null) {
                i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(StoreLinks.marketUrl + "com.briderio.videoandimageeditor"));
            } else {
                i.putExtra(AppConstants.EXTRA_INTENT_DATA, item.path);
            }

            // NEW_TASK is added so the other app starts in its own task.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } catch (Exception e) {
            // Any failure to start either intent ends in the same toast.
            AppUtils.showToast(getString(R.string.message_try_again), Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Below API 23 the field is set here. onAttach(Context) below sets the same field with no
        // version check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            context = activity;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gallery, container, false);
        // A new view's list needs the adapter set again, so it is built anew.
        adapter = null;

        // Builds the spinner and the first list against the newly inflated root.
        setupSpinner(rootView);

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With context null, every action method except openInEditor returns without doing
        // anything.
        this.context = null;
    }
}
