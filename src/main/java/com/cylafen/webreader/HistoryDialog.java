package com.cylafen.webreader;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

public class HistoryDialog extends DialogFragment {
    public String historyUrl;
    WebReader mActivity;
    public boolean clearHistory = false;

    @Override
    public void onAttach(Activity activity) {
        // The host must be a WebReader because the history query uses its mDb. This cast runs
        // outside the try, so any other host fails here before the listener check.
        mActivity = (WebReader) activity;
        super.onAttach(activity);
        try {
            mListener = (HistoryDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement HistoryDialogListener");
        }
    }


    /* The activity that creates an instance of this dialog fragment must
     * implement this interface in order to receive event callbacks.
     * Each method passes the DialogFragment in case the host needs to query it. */
    public interface HistoryDialogListener {
        void onHistoryOkClick(DialogFragment dialog);
    }

    // Use this instance of the interface to deliver action events
    HistoryDialogListener mListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View v = inflater.inflate(R.layout.history_dialog, null);
        ListView historyList = v.findViewById(R.id.history_urls);

        // create history Url list
        String query = "select _id, url, title, time from history order by time desc limit 50";
        // Reads at most the 50 newest rows, newest first. mDb must already be open when the dialog
        // is built.
        Cursor cur = mActivity.mDb.rawQuery(query, null);
        final ArrayList<String> titles = new ArrayList<>();
        // Both lists are filled in the same loop, so a list position is also the index into urls
        // for the row tapped.
        final ArrayList<String> urls = new ArrayList<>(); // urls in the same order as titles
        while (cur.moveToNext()) {
            String url = cur.getString(cur.getColumnIndex("url"));
            urls.add(url);
            String title = cur.getString(cur.getColumnIndex("title"));
            // Rows stored with the "No Title" marker show their url instead.
            if (title.equals("No Title"))
                title = url;
            titles.add(title);
        }
        cur.close();
        ArrayAdapter<String> titlesAdapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1, titles);
        historyList.setAdapter(titlesAdapter);

        builder.setView(v);
        builder.setTitle("History")
                .setPositiveButton("Clear history",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Set before the callback so the listener can tell a clear request
                                // from an entry pick. historyUrl is left as it was.
                                clearHistory = true;
                                mListener.onHistoryOkClick(HistoryDialog.this);
                            }
                        })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
        final Dialog dialog = builder.create();

        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // clearHistory stays false on this path, so the listener treats a set historyUrl
                // as a page to open.
                historyUrl = urls.get(position);
                mListener.onHistoryOkClick(HistoryDialog.this);
                // List taps do not close an AlertDialog by themselves, unlike its buttons, so it
                // is dismissed here.
                dialog.dismiss();
            }
        });

        return dialog;
    }

}
