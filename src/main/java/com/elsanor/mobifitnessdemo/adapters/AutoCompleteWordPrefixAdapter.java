/*
 * Backs an autocomplete view with word-prefix matching. The filter runs on a worker thread over a
 * private copy of all items. publishResults then replaces the adapter's visible contents with the
 * matches.
 */
package com.elsanor.mobifitnessdemo.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Suggests the items in which any word starts with the typed text, ignoring case: "pet" finds
 * "Ivan Petrov".
 */
public class AutoCompleteWordPrefixAdapter extends ArrayAdapter<String> {

    /**
     * Unfiltered source list, copied in the constructor. The adapter's own contents shrink to the
     * matches, so each filter pass starts from this list instead.
     */
    private final List<String> mAllItems;

    private final Filter mFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<String> matches = new ArrayList<>();
            if (constraint != null && constraint.length() > 0) {
                String prefix = constraint.toString().toLowerCase(Locale.getDefault());
                for (String item : mAllItems) {
                    String text = item.toLowerCase(Locale.getDefault());
                    // Only a space marks the start of a word. For "pet", "Ivan Petrov" matches
                    // through " pet", but "Ivan-Petrov" does not match.
                    if (text.startsWith(prefix) || text.contains(" " + prefix)) {
                        matches.add(item);
                    }
                }
            } else {
                // Null or empty text restores the full list.
                matches.addAll(mAllItems);
            }
            FilterResults results = new FilterResults();
            results.values = matches;
            results.count = matches.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Auto-notify is turned off so that clear and addAll do not each refresh the view; one
            // notifyDataSetChanged follows them.
            setNotifyOnChange(false);
            clear();
            addAll((List<String>) results.values);
            notifyDataSetChanged();
        }
    };

    public AutoCompleteWordPrefixAdapter(Context context, int resource, List<String> items) {
        // The superclass gets its own copy because clear() in publishResults empties it, and
        // sharing one list with mAllItems would lose the source items.
        super(context, resource, new ArrayList<>(items));
        mAllItems = new ArrayList<>(items);
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }
}
