/*
 * Backs a suggestion dropdown with one adapter whose cursor is swapped each time a new list of
 * strings arrives, and maps a row position back to its text.
 */
package com.talrivik.appsdertom.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Build;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v4.widget.CursorAdapter;

import com.talrivik.appsdertom.R;

import java.util.List;

public class SuggestionsHolder {

    private SimpleCursorAdapter adapter;
    /**
     * CursorAdapter needs an _id column; each row's index fills it.
     */
    private static final String[] COLUMNS = new String[] {
            "_id",
            "value"};

    @SuppressLint("NewApi")
    public SuggestionsHolder(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // From Honeycomb on, the constructor that takes flags is used, and 0 sets no adapter
            // flags.
            adapter = new SimpleCursorAdapter(context,
                R.layout.suggestion_item, null,
                new String[] {"value"},
                new int[] {R.id.txtV_item}, 0);
        } else {
            adapter = new SimpleCursorAdapter(context,
                    R.layout.suggestion_item, null,
                    new String[] {"value"},
                    new int[] {R.id.txtV_item});
        }

        // Column 1 is value, so converting a row yields the suggestion text itself.
        adapter.setStringConversionColumn(1);
    }

    public CursorAdapter getAdapter() {
        return adapter;
    }

    public CursorAdapter setSuggestions(List<String> suggestions) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        for (int i = 0; i < suggestions.size(); i++) {
            cursor.addRow(new String[] {String.valueOf(i),
                    suggestions.get(i)});
        }

        // Rows are (index, text), e.g. [a, b] gives (0, a) and (1, b); changeCursor also closes
        // the previous cursor.
        adapter.changeCursor(cursor);
        return adapter;
    }

    public String getSuggestionText(int pos) {
        return adapter.
                convertToString((Cursor)adapter.getItem(pos)).toString();
    }
}
