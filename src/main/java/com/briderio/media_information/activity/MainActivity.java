/*
 * Routes the user to media details and sets no layout of its own. On a fresh start it handles a
 * shared file (ACTION_SEND) or opens a media picker, asking for storage permission first when
 * needed. A picked file goes to MediaInfoActivity, and when that screen returns the picker opens
 * again, so the user loops between picking and details until a pick is cancelled. A return from
 * the tablet screen, or from the phone screen opened for a shared file, finishes this activity.
 */
package com.briderio.media_information.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.briderio.media_information.R;
import com.briderio.media_information.b.AppConstants;
import com.briderio.media_information.b.MediaSummary;
import com.briderio.media_information.util.AppUtils;
import com.briderio.media_information.util.MediaStoreHelper;

public class MainActivity extends AppCompatActivity {
    /**
     * One request code serves both the built-in gallery and the external chooser, so
     * onActivityResult treats their results the same way.
     */
    private int galleryRequestCode = 43;

    /**
     * A send intent counts only when it also declares a MIME type.
     */
    private boolean isShareIntent() {
        return getIntent() != null && getIntent().getAction() != null &&
                getIntent().getAction().equals(Intent.ACTION_SEND) && getIntent().getType() != null;
    }

    /**
     * Resolves the shared EXTRA_STREAM Uri to a file path and opens the details screen for it. A
     * null or empty path shows a retry toast and finishes.
     */
    private void openSharedMedia() {
        String actualFile = MediaStoreHelper.getFilePathFromUri(this, (Uri) getIntent()
                .getParcelableExtra(Intent.EXTRA_STREAM));

        if (actualFile != null && actualFile.length() > 0) {
            Intent intent;
            int requestCode;

            // The tablet and phone screens use request codes 45 and 6211. Neither is 43 or 44, so
            // when either screen returns, onActivityResult falls through to finish.
            if (AppUtils.isTablet(this)) {
                intent = new Intent(this, MediaInfoActivityTablets.class);
                intent.putExtra(AppConstants.EXTRA_INTENT_DATA, actualFile);
                requestCode = 45;
            } else {
                intent = new Intent(this, MediaInfoActivity.class);
                intent.putExtra(AppConstants.EXTRA_INTENT_DATA, actualFile);
                requestCode = 6211;
            }
            startActivityForResult(intent, requestCode);
        } else {
            AppUtils.showToast(getString(R.string.message_try_again), Toast.LENGTH_SHORT);
            finish();
        }
    }

    /**
     * Without write storage permission the request goes out with code 76, and
     * onRequestPermissionsResult comes back here once it is granted.
     */
    private void pickMedia() {
        if (!AppUtils.hasPermissions(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ActivityCompat.requestPermissions(this,
                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                        76);
            }
        } else {
            if (AppUtils.isTablet(this)) {
                Intent intent = new Intent(this, MediaInfoActivityTablets.class);
                startActivityForResult(intent, 45);
            } else {
                // A non-empty preference stored under the ACTION_GET_CONTENT key picks through an
                // external app chooser for audio or video; otherwise the built-in
                // MediaGalleryActivity is used.
                String preferenceApp = AppUtils.getPreference(Intent.ACTION_GET_CONTENT, "").toString();
                if (preferenceApp.length() > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("playButtonActionText", getString(R.string.message_select));
                    AppUtils.launchIntentChooser(this, Intent.ACTION_GET_CONTENT, null, "video/*|audio/*",
                            getString(R.string.message_select_media_using), galleryRequestCode, null,
                            getString(R.string.error_message_select_media_app_error), intent);
                } else {
                    Intent intent = new Intent(this, MediaGalleryActivity.class);
                    startActivityForResult(intent, galleryRequestCode);
                }
            }
        }
    }

    /**
     * For example, a cancelled pick arrives as code 43 without RESULT_OK, matches neither branch
     * and finishes. A return from the details screen (44) reopens the picker whatever its result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == galleryRequestCode && resultCode == Activity.RESULT_OK) {
            String actualFile;
            // The built-in gallery returns a MediaSummary with the path. External apps
            // return a Uri in the data.
            if (!data.hasExtra(AppConstants.EXTRA_INTENT_DATA)) {
                actualFile = MediaStoreHelper.getFilePathFromUri(this, data.getData());
            } else {
                MediaSummary media = (MediaSummary) data.getSerializableExtra(AppConstants.EXTRA_INTENT_DATA);
                actualFile = media.path;
            }

            // A path that cannot be resolved reopens the built-in gallery, even when the pick came
            // from an external app.
            if (actualFile == null) {
                //File not selected properly. Retry
                Intent intent = new Intent(this, MediaGalleryActivity.class);
                startActivityForResult(intent, galleryRequestCode);
            } else {
                Intent intent = new Intent(this, MediaInfoActivity.class);
                intent.putExtra(AppConstants.EXTRA_INTENT_DATA, actualFile);
                startActivityForResult(intent, 44);
            }
        } else if (requestCode == 44) {
            pickMedia();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When recreated, the screen started before is still open and its result comes back here.
        if (savedInstanceState != null)
            return;

        if (isShareIntent()) {
            if (AppUtils.hasPermissions(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                openSharedMedia();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                        77);
            }
        } else {
            pickMedia();
        }
    }

    /**
     * Code 77 belongs to the shared-file flow and 76 to the picker. A grant continues that flow, a
     * denial or empty result finishes the activity, and an unknown code returns without finishing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 76:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickMedia();
                    return;
                }
                break;
            case 77:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openSharedMedia();
                    return;
                }
                break;
            default:
                return;
        }

        finish();
    }
}
