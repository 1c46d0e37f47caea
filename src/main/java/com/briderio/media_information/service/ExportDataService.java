/*
 * Exports the ffprobe format and stream report for one input file into a file in the requested
 * layout. onHandleIntent reads the input path, export type, output path, ExportParams and a
 * PendingIntent, then calls exportFile. exportFile runs ffprobe and collects output lines from the
 * first line that can begin the chosen layout. It waits until the output ends with the expected
 * closing text or goes quiet, then adds created_using, video_size and audio_size values in a
 * layout-specific way. It writes the file, asks for a media scan and replies through the
 * PendingIntent with code 13 and the file name, or code 14 on failure.
 */
package com.briderio.media_information.service;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;

import com.briderio.media_information.b.AppConstants;
import com.briderio.media_information.b.ExportParams;
import com.briderio.media_information.b.ProcessListener;
import com.briderio.media_information.util.AppUtils;
import com.briderio.media_information.util.FfprobeRunner;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class ExportDataService extends IntentService {
    public static int requestCode = 1322;
    /**
     * Set from each intent in onHandleIntent and used by exportFile for both the success and the
     * failure reply.
     */
    PendingIntent pendingResult = null;

    public ExportDataService() {
        super(ExportDataService.class.getName());
    }

    /**
     * Runs ffprobe as -show_format -show_streams -print_format <layout> -v quiet <input>, where -v
     * quiet lowers ffprobe's log output so mostly the report reaches the listener.
     */
    private void exportFile(String inputFile, int exportType, String exportPath, ExportParams exportParams) {
        try {
            ArrayList<String> params = new ArrayList<>();
            params.add("-show_format");
            params.add("-show_streams");
            params.add("-print_format");
            // Any type other than csv, ini, json and xml, including EXPORT_TYPE_DEFAULT, gives the
            // default layout.
            params.add(
                    exportType == AppConstants.EXPORT_TYPE_CSV ? "csv" :
                            exportType == AppConstants.EXPORT_TYPE_INI ? "ini" :
                                    exportType == AppConstants.EXPORT_TYPE_JSON ? "json" :
                                            exportType == AppConstants.EXPORT_TYPE_XML ? "xml" :
                                                    "default");
            params.add("-v");
            params.add("quiet");
            params.add(inputFile);
            final StringBuilder output = new StringBuilder();
            FfprobeRunner ffprobeRunner = new FfprobeRunner(this);
            // Held in a one-element array so the anonymous listener can update it. The wait loop
            // below measures silence from this time.
            final long[] lastOutputTime = {new Date().getTime()};
            ffprobeRunner.execute(params, new ProcessListener() {
                // The exit code is not used. The end of output is judged only by the wait loop.
                @Override
                public void onProcessExited(int exitCode) {
                }

                @Override
                public void onOutputLine(int stream, String line) {
                    // Every line resets the silence timer, including lines that are skipped before
                    // the start line.
                    lastOutputTime[0] = new Date().getTime();
                    if (output.toString().length() == 0) {
                        // skip lines until the start of the requested format appears
                        if (!matchesFormat(line, exportType))
                            return;
                        else {
                            // The default layout, ini and csv keep line breaks. Other types join
                            // lines with no separator.
                            if (exportType == AppConstants.EXPORT_TYPE_DEFAULT || exportType == AppConstants.EXPORT_TYPE_INI || exportType == AppConstants.EXPORT_TYPE_CSV)
                                output.append(line).append(System.getProperty("line.separator"));
                            else
                                output.append(line);
                        }
                    } else {
                        // After the first accepted line every line is kept, with the same
                        // separator rule as the first.
                        if (exportType == AppConstants.EXPORT_TYPE_DEFAULT || exportType == AppConstants.EXPORT_TYPE_INI || exportType == AppConstants.EXPORT_TYPE_CSV)
                            output.append(line).append(System.getProperty("line.separator"));
                        else
                            output.append(line);
                    }
                }

                @Override
                public void onProcessStarted(Process process) {
                }
            });
            // wait until the output is complete or no new output came for 3 seconds
            String endData = exportType == AppConstants.EXPORT_TYPE_JSON ? "}" : exportType == AppConstants.EXPORT_TYPE_XML ? "</ffprobe>" : "]";
            // json waits for a trailing "}", xml for "</ffprobe>", and every other type for "]".
            // The buffer is trimmed first, so trailing line breaks do not matter. For example,
            // json output ending in "}" stops the wait at the next 500 ms check. Output that never
            // ends that way stops once 3000 ms pass with no new line.
            if (endData.length() > 0)
                while (!output.toString().trim().endsWith(endData) && new Date().getTime() - lastOutputTime[0] < 3000)
                    Thread.sleep(500);
            else while (new Date().getTime() - lastOutputTime[0] < 3000)
                Thread.sleep(500);

            // Working copy for the layout-specific additions below. ini output goes through none
            // of them and is written as collected.
            StringBuilder exportData = new StringBuilder(output.toString());

            // For json, the output is reparsed as a JsonObject. The three extra values are added
            // only when "format" yields a non-null element, and then the whole element is
            // re-serialized.
            if (exportType == AppConstants.EXPORT_TYPE_JSON) {
                JsonObject element = JsonParser.parseString(exportData.toString().trim()).getAsJsonObject();
                JsonObject format = element.getAsJsonObject("format");
                if (format != null) {
                    format.addProperty("created_using", "https://play.google.com/store/apps/details?id=com.example.app");
                    format.addProperty("video_size", exportParams.sizes.getVideoSize());
                    format.addProperty("audio_size", exportParams.sizes.getAudioSize());
                }
                // The three properties are appended to the format object. element.toString()
                // writes compact JSON, so ffprobe's line breaks and indentation are not kept.
                exportData = new StringBuilder(element.toString());
            } else {
                if (exportType == AppConstants.EXPORT_TYPE_CSV) {
                    // Trailing line breaks are trimmed so the three extra fields extend the last
                    // line: a last line "x,y" becomes "x,y,<created_using>,<video size>,<audio
                    // size>".
                    exportData = new StringBuilder(exportData.toString().trim());
                    exportData.append(",https://play.google.com/store/apps/details?id=com.example.app,");
                    exportData.append(exportParams.sizes.getVideoSize());
                    exportData.append(",");
                    exportData.append(exportParams.sizes.getAudioSize());
                } else {
                    if (exportType == AppConstants.EXPORT_TYPE_XML) {
                        // "</format>" is 9 characters, so the replace swaps exactly that closing
                        // tag for three tag elements followed by the same closing tag, which
                        // places them inside the format element. Nothing changes when the tag is
                        // absent or sits at position 0.
                        int startIndex = exportData.indexOf("</format>");
                        if (startIndex > 0) {
                            int endIndex = startIndex + 9;
                            StringBuilder stringBuilder = new StringBuilder();
                            stringBuilder.append("<tag key=\"created_using\" value=\"https://play.google.com/store/apps/details?id=com.example.app\"/>");
                            stringBuilder.append(System.getProperty("line.separator"));
                            stringBuilder.append("<tag key=\"video_size\" value=\"");
                            stringBuilder.append(exportParams.sizes.getVideoSize());
                            stringBuilder.append("\"/>");
                            stringBuilder.append(System.getProperty("line.separator"));
                            stringBuilder.append("<tag key=\"audio_size\" value=\"");
                            stringBuilder.append(exportParams.sizes.getAudioSize());
                            stringBuilder.append("\"/>");
                            stringBuilder.append(System.getProperty("line.separator"));
                            stringBuilder.append("</format>");
                            exportData.replace(startIndex, endIndex, stringBuilder.toString());
                        }
                    } else if (exportType == AppConstants.EXPORT_TYPE_DEFAULT) {
                        // Same splice as for xml: "[/FORMAT]" is also 9 characters and is replaced
                        // by three TAG: lines followed by itself.
                        int startIndex = exportData.indexOf("[/FORMAT]");
                        if (startIndex > 0) {
                            int endIndex = startIndex + 9;
                            StringBuilder stringBuilder = new StringBuilder();
                            stringBuilder.append("TAG:created_using=https://play.google.com/store/apps/details?id=com.example.app");
                            stringBuilder.append(System.getProperty("line.separator"));
                            stringBuilder.append("TAG:video_size=");
                            stringBuilder.append(exportParams.sizes.getVideoSize());
                            stringBuilder.append(System.getProperty("line.separator"));
                            stringBuilder.append("TAG:audio_size=");
                            stringBuilder.append(exportParams.sizes.getAudioSize());
                            stringBuilder.append(System.getProperty("line.separator"));
                            stringBuilder.append("[/FORMAT]");
                            exportData.replace(startIndex, endIndex, stringBuilder.toString());
                        }
                    }
                }
            }
            File exportFile = new File(exportPath);
            // FileWriter overwrites any existing file at exportPath. The finally block closes the
            // writer even when the write throws.
            BufferedWriter writer = new BufferedWriter(new FileWriter(exportFile));
            try {
                writer.write(exportData.toString());
            } finally {
                writer.close();
            }
            // The scan and the reply come after the write, so the caller hears of success only
            // once the file is complete.
            AppUtils.scanFiles(getApplicationContext(), new String[]{exportPath});
            Intent data = new Intent();
            data.putExtra(AppConstants.EXTRA_INTENT_DATA, exportFile.getName());
            // Result code 13 carries the exported file's name, not its full path, under
            // EXTRA_INTENT_DATA.
            pendingResult.send(this, 13, data);
        } catch (IOException | InterruptedException | PendingIntent.CanceledException | RuntimeException e) {
            // A failure, such as null exportParams or unparsable or empty json, is reported as 14.
            // Only a null pendingResult leaves the caller with no result.
            try {
                pendingResult.send(this, 14, null);
            } catch (PendingIntent.CanceledException e1) {
                e1.printStackTrace();
            }
        }
    }

    // Checks whether a line of ffprobe output can start the output of the given format.
    private boolean matchesFormat(String line, int exportType) {
        // Each double negation reads as "starts with one of these prefixes". For the default
        // layout, a line trimmed to start with "[STREAM]" or "[/FORMAT]" starts collection. An
        // unknown type returns false, so no line starts collection for it.
        if (exportType == AppConstants.EXPORT_TYPE_DEFAULT) {
            return !(!line.trim().startsWith("[STREAM]") && !line.trim().startsWith("[/FORMAT]"));
        } else if (exportType == AppConstants.EXPORT_TYPE_CSV) {
            return !(!line.trim().startsWith("stream,") && !line.trim().startsWith("format,"));
        } else if (exportType == AppConstants.EXPORT_TYPE_XML) {
            return line.trim().startsWith("<ffprobe>");
        } else if (exportType == AppConstants.EXPORT_TYPE_JSON) {
            return line.trim().startsWith("{");
        } else if (exportType == AppConstants.EXPORT_TYPE_INI) {
            return !(!line.trim().startsWith("[format]") && !line.trim().startsWith("# ffprobe output") && !line.trim().startsWith("[streams.stream."));
        } else {
            return false;
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Stored in the field before exportFile runs, because both the success and the failure
        // reply send through it.
        pendingResult = intent.getParcelableExtra("export_data_service_pending_result");
        String inputFile = intent.getStringExtra(AppConstants.EXTRA_INTENT_DATA);
        // When the intent has no export type, json is used. The other extras are passed on as
        // read.
        int exportType = intent.getIntExtra(AppConstants.EXTRA_INTENT_EXPORT_TYPE, AppConstants.EXPORT_TYPE_JSON);
        String exportFile = intent.getStringExtra(AppConstants.EXTRA_INTENT_EXPORT_PATH);
        ExportParams exportParams = (ExportParams) intent.getSerializableExtra(AppConstants.EXTRA_INTENT_DATA_EXTRAS);
        exportFile(inputFile, exportType, exportFile, exportParams);
    }
}
