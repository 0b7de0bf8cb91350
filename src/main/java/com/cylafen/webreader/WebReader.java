/*
 * An activity that reads a URL from a text field, fetches that page with Jsoup on a worker thread,
 * and simplifies it with MergeElements. It shows the simplified body in a WebView and records each
 * successful read in a SQLite history table. The single menu item opens HistoryDialog, whose OK
 * callback either deletes every row or sends the chosen URL back through readPage. mDb is opened
 * in onCreate and then used by both the worker thread and the dialog callback, so onCreate must
 * run before any read.
 */
package com.cylafen.webreader;

import android.app.DialogFragment;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class WebReader extends AppCompatActivity implements HistoryDialog.HistoryDialogListener {
    SQLiteDatabase mDb; // read by HistoryDialog
    EditText mUrl;
    WebView mPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_reader);
        mUrl = findViewById(R.id.url);
        mPage = findViewById(R.id.page);
        mDb = openOrCreateDatabase("webreader.db", MODE_PRIVATE, null);
        // "if not exists" lets a later launch reuse the table and keep its rows instead of failing
        // on a second create.
        mDb.execSQL("create table if not exists history"
                + "(_id integer primary key autoincrement, url text, title text, time integer)");
        findViewById(R.id.open).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                readPage(mUrl.getText().toString());
            }
        });
    }

    // Fetches and simplifies the page off the main thread, then shows it and stores it in history.
    void readPage(final String url) {
        // Android rejects network access on the main thread, so the fetch runs here and the result
        // is posted back with runOnUiThread.
        new Thread(new Runnable() {
            public void run() {
                try {
                    Document doc = Jsoup.connect(url).get();
                    MergeElements merger = new MergeElements(doc);
                    merger.removeAllAlinks();
                    merger.pruneLeafNonA();
                    merger.mergeElements(new String[]{"span", "font"});
                    final String body = doc.body().html();
                    // HistoryDialog shows the url for rows stored with the "No Title" marker.
                    String title = doc.title().isEmpty() ? "No Title" : doc.title();
                    // The insert comes after the fetch and simplification, so a failed read adds
                    // no row; bound arguments keep quotes in a URL or title from breaking the SQL.
                    mDb.execSQL("insert into history (url, title, time) values (?, ?, ?)",
                            new Object[]{url, title, System.currentTimeMillis()});
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // The page URL is the base, so relative links and images in the
                            // simplified body resolve against the page's own address.
                            mPage.loadDataWithBaseURL(url, body, "text/html", "UTF-8", null);
                        }
                    });
                } catch (final Exception e) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(WebReader.this, e.toString(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add("History").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only one item is ever added, so any selection opens the dialog.
        new HistoryDialog().show(getFragmentManager(), "history");
        return true;
    }

    @Override
    public void onHistoryOkClick(DialogFragment dialog) {
        HistoryDialog history = (HistoryDialog) dialog;
        // The dialog sets clearHistory or historyUrl before it calls back, and this branch reads
        // one or the other.
        if (history.clearHistory) {
            mDb.execSQL("delete from history");
        } else {
            mUrl.setText(history.historyUrl);
            readPage(history.historyUrl);
        }
    }
}
