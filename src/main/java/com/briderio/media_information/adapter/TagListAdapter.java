/*
 * Shows media tags as a list of header and value rows. The constructor copies a TreeMap's entries,
 * so rows follow key order, and adds one blank row at the end; a null map gives an empty list.
 * Binding turns each key into a readable header and rewrites the value for a few keys: date keys
 * become a localized date and time, and language codes become names.
 */
package com.briderio.media_information.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briderio.media_information.MediaInformationApplication;
import com.briderio.media_information.R;
import com.briderio.media_information.b.NameValue;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

public class TagListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Never null, since it is set here and never reassigned; only the constructor fills it.
     */
    private ArrayList<NameValue> items = new ArrayList<>();

    /**
     * Each entry becomes a new NameValue and the map itself is not kept, so later changes to tags
     * do not show in the list.
     */
    public TagListAdapter(TreeMap<String, String> tags) {
        if (tags != null) {
            for (Map.Entry<String, String> entry : tags.entrySet()) {
                items.add(new NameValue(entry.getKey(), entry.getValue()));
            }
            // Empty entry at the end of the list
            items.add(new NameValue("", ""));
        }
    }

    /**
     * Lowercases the key with underscores turned into spaces, then capitalizes each word, so
     * creation_time becomes "Creation Time " with a trailing space. An empty word makes
     * capitalizeWords throw. This happens for the blank last row and for a double underscore, and
     * the catch then returns the key with only the underscores replaced. The blank row therefore
     * gets an empty header, and "A__B" keeps its case.
     */
    private String formatKey(String key) {
        try {
            return capitalizeWords(key.replace("_", " ").toLowerCase());
        } catch (Exception ex) {
            return key.replace("_", " ");
        }
    }

    /**
     * Trims the code and maps a fixed set of codes, some in both three-letter and two-letter form,
     * to English names; the match is case-sensitive. Unknown codes come back trimmed, so " en "
     * gives English, "EN" gives "EN", and null gives an empty string.
     */
    private String languageName(String code) {
        String name = "";
        if (code != null) {
            code = code.trim();
            if (code.equals("mul"))
                name = "Multiple";
            else if (code.equals("und"))
                name = "Undetermined";
            else if (code.equals("mis"))
                name = "Uncoded languages";
            else if (code.equals("ang"))
                name = "Old English";
            else if (code.equals("ben") || code.equals("bn"))
                name = "Bengali";
            else if (code.equals("eng") || code.equals("en"))
                name = "English";
            else if (code.equals("fas") || code.equals("fa"))
                name = "Persian";
            else if (code.equals("fra") || code.equals("fre") || code.equals("fr"))
                name = "French";
            else if (code.equals("frm"))
                name = "Middle French";
            else if (code.equals("deu") || code.equals("de"))
                name = "German";
            else if (code.equals("spa") || code.equals("es"))
                name = "Spanish";
            else if (code.equals("ara") || code.equals("ar"))
                name = "Arabic";
            else if (code.equals("hye") || code.equals("hy"))
                name = "Armenian";
            else if (code.equals("jpn") || code.equals("ja"))
                name = "Japanese";
            else if (code.equals("por") || code.equals("pt"))
                name = "Portuguese";
            else if (code.equals("ita") || code.equals("it"))
                name = "Italian";
            else if (code.equals("kor") || code.equals("ko"))
                name = "Korean";
            else if (code.equals("zho") || code.equals("zh"))
                name = "Chinese";
            else if (code.equals("chi"))
                name = "Simplified Chinese";
            else if (code.equals("ind") || code.equals("id"))
                name = "Indonesian";
            else if (code.equals("tur") || code.equals("tr"))
                name = "Turkish";
            else
                name = code;
        }

        return name;
    }

    /**
     * Upper-cases the first character of each trimmed word and appends a space after every word.
     * An empty word makes c[0] throw ArrayIndexOutOfBoundsException, which formatKey catches.
     */
    private String capitalizeWords(String originalString) {
        StringBuilder sb = new StringBuilder();
        for (String str : originalString.split(" ")) {
            char c[] = str.trim().toCharArray();
            c[0] = Character.toUpperCase(c[0]);
            sb.append(new String(c));
            sb.append(" ");
        }
        return sb.toString();
    }

    @Override
    public int getItemCount() {
        if (items == null || items.size() == 0) {
            return 0;
        }

        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NameValue tag = items.get(position);
        ((TagViewHolder) holder).headerView.setText(formatKey(tag.name));

        // Keys match case-insensitively. The value must fit the pattern exactly, with milliseconds
        // and a literal Z, and is read as UTC. It is then shown as the device's long date plus
        // time in the local zone.
        if (tag.name.equalsIgnoreCase("creation_time") || tag.name.equalsIgnoreCase("date")) {
            String inputDate = tag.value;
            SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
            inputDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                ((TagViewHolder) holder).valueView.setText(String.format("%s %s",
                        DateFormat.getLongDateFormat(MediaInformationApplication.getInstance()).format(inputDateFormat.parse(inputDate)),
                        DateFormat.getTimeFormat(MediaInformationApplication.getInstance()).format(inputDateFormat.parse(inputDate))));
                // The return skips the generic branches; a parse failure shows the raw value
                // instead.
                return;
            } catch (ParseException ex) {
                ((TagViewHolder) holder).valueView.setText(inputDate);
            }
        } else if (tag.name.equalsIgnoreCase("language")) {
            ((TagViewHolder) holder).valueView.setText(languageName(tag.value));
        } else {
            ((TagViewHolder) holder).valueView.setText(tag.value);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TagViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tag_list_item, parent, false));
    }

    /**
     * Finds both text views once when the row view is created, so binding only sets text.
     */
    private class TagViewHolder extends RecyclerView.ViewHolder {
        TextView headerView;
        TextView valueView;

        TagViewHolder(View itemView) {
            super(itemView);
            headerView = (TextView) itemView.findViewById(R.id.txt_tag_header);
            valueView = (TextView) itemView.findViewById(R.id.txt_tag);
        }
    }
}
