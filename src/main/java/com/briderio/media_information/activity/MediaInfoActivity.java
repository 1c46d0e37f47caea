package com.briderio.media_information.activity;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.briderio.media_information.R;
import com.briderio.media_information.b.AppConstants;
import com.briderio.media_information.b.ExportParams;
import com.briderio.media_information.b.StreamInfo;
import com.briderio.media_information.b.UniqueFileName;
import com.briderio.media_information.fragments.AudioInfoFragment;
import com.briderio.media_information.fragments.GeneralInfoFragment;
import com.briderio.media_information.fragments.SubtitleInfoFragment;
import com.briderio.media_information.fragments.VideoInfoFragment;
import com.briderio.media_information.service.ExportDataService;
import com.briderio.media_information.service.MetadataRetrievalService;
import com.briderio.media_information.util.AppUtils;
import com.briderio.media_information.util.DialogHelper;

import java.util.ArrayList;

/**
 * Shows the details of one media file in tabs: General, then Video, Audio and Subtitle for the
 * stream types that the file has. MetadataRetrievalService reads them and reports each step
 * through a pending result; the export menu item writes them to a file beside the media through
 * ExportDataService.
 */
public class MediaInfoActivity extends AppCompatActivity
{
    /**
     * The export types ExportDataService knows, in the order of R.array.export_types, and the
     * extensions of their files.
     */
    private static final int[] EXPORT_TYPES = {AppConstants.EXPORT_TYPE_JSON, AppConstants.EXPORT_TYPE_XML,
            AppConstants.EXPORT_TYPE_CSV, AppConstants.EXPORT_TYPE_INI, AppConstants.EXPORT_TYPE_DEFAULT};
    private static final String[] EXPORT_EXTENSIONS = {"json", "xml", "csv", "ini", "txt"};
    private static final int REVIEW_REQUEST_CODE = 623;

    /**
     * As in FrameGraphActivity: STATUS_IDLE idle, NO_VALUE while the service (detailsStatus) or
     * an export (exportStatus) runs, STATUS_DONE once it has finished.
     */
    protected int detailsStatus = AppConstants.STATUS_IDLE;
    protected int exportStatus = AppConstants.STATUS_IDLE;

    private String filePath;
    private ExportParams exportParams;
    private GeneralInfoFragment generalInfoFragment;
    private VideoInfoFragment videoInfoFragment;
    private AudioInfoFragment audioInfoFragment;
    private Fragment activeFragment;
    /**
     * Set when the count of files analysed reaches a multiple of three; leaving then opens
     * ReviewAppActivity.
     */
    private boolean reviewDue;

    public void setActiveFragment(Fragment fragment)
    {
        activeFragment = fragment;
    }

    /**
     * Starts MetadataRetrievalService on the file; its steps come back in onActivityResult.
     */
    protected void loadMediaInformation(String path)
    {
        filePath = path;
        detailsStatus = AppConstants.NO_VALUE;
        findViewById(R.id.pb_loading).setVisibility(View.VISIBLE);

        PendingIntent pendingResult = createPendingResult(MetadataRetrievalService.requestCode, new Intent(), 0);
        Intent intent = new Intent(this, MetadataRetrievalService.class);
        intent.putExtra(AppConstants.EXTRA_INTENT_DATA, path);
        intent.putExtra("pending_result", pendingResult);
        startService(intent);
    }

    private ArrayList<StreamInfo> streamsOfType(String codecType)
    {
        ArrayList<StreamInfo> streams = new ArrayList<>();
        for (StreamInfo stream : exportParams.streams)
            if (codecType.equalsIgnoreCase(stream.codecType))
                streams.add(stream);
        return streams;
    }

    /**
     * Puts the General tab and one tab for each stream type of the file in the pager, in place of
     * the tabs of a file shown before.
     */
    private void showDetails()
    {
        final ArrayList<Fragment> pages = new ArrayList<>();
        final ArrayList<String> titles = new ArrayList<>();

        generalInfoFragment = GeneralInfoFragment.newInstance(exportParams.format);
        // Set now as well, so that sizes that come before the fragment is created are kept.
        generalInfoFragment.setMediaInfo(exportParams.format);
        pages.add(generalInfoFragment);
        titles.add(getString(R.string.tab_general));

        videoInfoFragment = VideoInfoFragment.newInstance(filePath, streamsOfType("video"));
        if (exportParams.hasVideo())
        {
            pages.add(videoInfoFragment);
            titles.add(getString(R.string.tab_video));
        }
        audioInfoFragment = AudioInfoFragment.newInstance(filePath, streamsOfType("audio"));
        if (exportParams.hasAudio())
        {
            pages.add(audioInfoFragment);
            titles.add(getString(R.string.tab_audio));
        }
        if (exportParams.hasSubtitles())
        {
            pages.add(SubtitleInfoFragment.newInstance(streamsOfType("subtitle")));
            titles.add(getString(R.string.tab_subtitle));
        }

        ViewPager pager = (ViewPager) findViewById(R.id.vp_details);
        pager.setOffscreenPageLimit(pages.size());
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager())
        {
            @Override
            public Fragment getItem(int position)
            {
                return pages.get(position);
            }

            @Override
            public int getCount()
            {
                return pages.size();
            }

            @Override
            public CharSequence getPageTitle(int position)
            {
                return titles.get(position);
            }
        });
    }

    /**
     * "index,count" of a stream: kept in the stream, so a tab whose view comes later shows it, and
     * handed to the row shown now.
     */
    private void showFrameCount(String indexAndCount)
    {
        String[] parts = indexAndCount.split(",");
        int index = Integer.parseInt(parts[0]);
        int count = Integer.parseInt(parts[1]);

        for (StreamInfo stream : exportParams.streams)
        {
            if (stream.index != index)
                continue;
            stream.frameCountTotal = count;
            if (stream.isVideo())
                videoInfoFragment.updateFrameCount(index, count);
            else if (stream.isAudio())
                audioInfoFragment.updateFrameCount(index, count);
        }
    }

    /**
     * Codes: 1 format and streams, 3/9 video size or none, 2/8 audio, 4/10 subtitles, 5/11
     * attachments, 6 a stream's frame count, 13 finished, 7 and 12 a file that could not be read.
     * Sizes come in bytes; the General tab takes them divided by 1000.
     */
    private void onDetailsResult(int resultCode, Intent data)
    {
        switch (resultCode)
        {
            case 1:
                exportParams = (ExportParams) data.getSerializableExtra(AppConstants.EXTRA_INTENT_DATA);
                findViewById(R.id.pb_loading).setVisibility(View.GONE);
                showDetails();
                break;
            case 3:
            case 9:
                generalInfoFragment.updateVideoSize(data.getLongExtra(AppConstants.EXTRA_INTENT_DATA, 0) / 1000f, null);
                break;
            case 2:
            case 8:
                generalInfoFragment.updateAudioSize(data.getLongExtra(AppConstants.EXTRA_INTENT_DATA, 0) / 1000f, null);
                break;
            case 4:
            case 10:
                generalInfoFragment.updateSubtitleSize(data.getLongExtra(AppConstants.EXTRA_INTENT_DATA, 0) / 1000f, null);
                break;
            case 5:
            case 11:
                generalInfoFragment.updateAttachSize(data.getLongExtra(AppConstants.EXTRA_INTENT_DATA, 0) / 1000f, null);
                break;
            case 6:
                showFrameCount(data.getStringExtra(AppConstants.EXTRA_INTENT_DATA));
                break;
            case 13:
                detailsStatus = AppConstants.STATUS_DONE;
                int totalAnalyzed = (int) AppUtils.getPreference(AppConstants.PREF_TOTAL_VIDEOS_ANALYZED, 0) + 1;
                AppUtils.putPreference(AppConstants.PREF_TOTAL_VIDEOS_ANALYZED, totalAnalyzed);
                reviewDue = reviewDue || totalAnalyzed % 3 == 0;
                break;
            case 7:
            case 12:
                // Idle again, so that a tablet can load another file; on a phone the screen closes.
                detailsStatus = AppConstants.STATUS_IDLE;
                findViewById(R.id.pb_loading).setVisibility(View.GONE);
                DialogHelper.showAlertWithAction(this, "", getString(R.string.error_message_unreadable_media), getString(R.string.all_ok),
                        AppUtils.isTablet(this) ? null : new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                finish();
                            }
                        });
                break;
        }
    }

    /**
     * Writes the details beside the media file, under its base name with the type's extension,
     * made free with UniqueFileName (clip.json, then clip2.json).
     */
    private void exportDetails(int exportIndex)
    {
        UniqueFileName media = new UniqueFileName(filePath);
        exportStatus = AppConstants.NO_VALUE;
        // GeneralInfoFragment keeps the measured video and audio sizes in the format it shows.
        exportParams.sizes = exportParams.format;

        Intent intent = new Intent(this, ExportDataService.class);
        intent.putExtra(AppConstants.EXTRA_INTENT_DATA, filePath);
        intent.putExtra(AppConstants.EXTRA_INTENT_EXPORT_TYPE, EXPORT_TYPES[exportIndex]);
        intent.putExtra(AppConstants.EXTRA_INTENT_DATA_EXTRAS, exportParams);
        intent.putExtra("export_data_service_pending_result", createPendingResult(ExportDataService.requestCode, new Intent(), 0));
        intent.putExtra(AppConstants.EXTRA_INTENT_EXPORT_PATH,
                media.findAvailableName(media.getFile().getParent(), EXPORT_EXTENSIONS[exportIndex]));
        startService(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == MetadataRetrievalService.requestCode)
        {
            onDetailsResult(resultCode, data);
        }
        else if (requestCode == ExportDataService.requestCode)
        {
            // 13 carries the name of the file written, 14 is a failure.
            exportStatus = AppConstants.STATUS_DONE;
            if (resultCode == 13)
                DialogHelper.showAlert(this, getString(R.string.all_export),
                        getString(R.string.message_export_saved, data.getStringExtra(AppConstants.EXTRA_INTENT_DATA)), getString(R.string.all_ok));
            else
                AppUtils.showToast(getString(R.string.message_try_again), Toast.LENGTH_LONG);
        }
        else if (requestCode == REVIEW_REQUEST_CODE)
        {
            finish();
        }
    }

    @Override
    public void onBackPressed()
    {
        // Leaving while the service runs stops it, as FrameGraphActivity does.
        if (detailsStatus == AppConstants.NO_VALUE)
            sendBroadcast(new Intent("stop"));

        if (reviewDue && !(boolean) AppUtils.getPreference(AppConstants.PREF_REVIEW_SUBMITTED, false))
        {
            // This screen closes when the rating screen does.
            reviewDue = false;
            startActivityForResult(new Intent(this, ReviewAppActivity.class), REVIEW_REQUEST_CODE);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.media_info_menu, menu);
        // Picking media here is for tablets, where MediaInfoActivityTablets handles it.
        menu.findItem(R.id.action_settings).setVisible(AppUtils.isTablet(this));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() != R.id.action_export)
            return super.onOptionsItemSelected(item);

        // Exports start once the details have come, one at a time.
        if (detailsStatus != AppConstants.STATUS_DONE || exportStatus == AppConstants.NO_VALUE)
        {
            AppUtils.showToast(getString(R.string.wait_for_process_finish), Toast.LENGTH_LONG);
            return true;
        }

        ArrayList<Runnable> exports = new ArrayList<>();
        for (int i = 0; i < EXPORT_TYPES.length; i++)
        {
            final int exportIndex = i;
            exports.add(new Runnable()
            {
                @Override
                public void run()
                {
                    exportDetails(exportIndex);
                }
            });
        }
        DialogHelper.showListDialog(this, getString(R.string.all_export), true, getResources().getStringArray(R.array.export_types), exports);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_info_activity);

        // MainActivity and MediaGalleryActivity pass the file's path; a tablet may start with none.
        String path = getIntent().getStringExtra(AppConstants.EXTRA_INTENT_DATA);
        if (path != null)
            loadMediaInformation(path);
    }
}
