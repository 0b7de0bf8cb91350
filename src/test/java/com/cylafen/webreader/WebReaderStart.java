package com.cylafen.webreader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.Menu;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * Starts WebReader in Robolectric, its host here, reads each URL given in -Durl (separated by
 * spaces) in turn, and prints what it then shows: the page handed to its WebView, or the message
 * of its Toast. With -Dhistory it then opens History and prints its list; -Dhistory=N also taps
 * entry N (0 is the newest) and prints that page, and -Dhistory=clear presses Clear history.
 * mvn -q test -Dtest=WebReaderStart -Durl=http://127.0.0.1:8000/
 */
@RunWith(RobolectricTestRunner.class)
public class WebReaderStart {
    @Test
    public void start() throws InterruptedException {
        WebReader reader = Robolectric.setupActivity(WebReader.class);
        for (String url : System.getProperty("url", "").split(" "))
            System.out.println(read(reader, url));
        String choice = System.getProperty("history");
        if (choice == null)
            return;
        printHistory(reader);
        if (choice.equals("clear")) {
            clearHistory(reader);
            printHistory(reader);
        } else if (choice.matches("\\d+")) {
            System.out.println(tap(reader, Integer.parseInt(choice)));
        }
    }

    // Opens History, prints its list and presses Cancel.
    static void printHistory(WebReader reader) {
        AlertDialog dialog = (AlertDialog) history(reader).getDialog();
        ListView list = dialog.findViewById(R.id.history_urls);
        System.out.println("History, " + list.getCount() + " entries:");
        for (int i = 0; i < list.getCount(); i++)
            System.out.println(i + ": " + list.getItemAtPosition(i));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Types url into WebReader's field and presses its Open button.
    static String read(final WebReader reader, final String url) throws InterruptedException {
        return shown(reader, new Runnable() {
            public void run() {
                reader.mUrl.setText(url);
                reader.findViewById(R.id.open).performClick();
            }
        });
    }

    // Opens the History dialog from the action bar's menu item.
    static HistoryDialog history(WebReader reader) {
        Menu menu = new PopupMenu(reader, reader.mPage).getMenu();
        reader.onCreateOptionsMenu(menu);
        assertEquals("History", menu.getItem(0).getTitle().toString());
        reader.onOptionsItemSelected(menu.getItem(0));
        shadowOf(Looper.getMainLooper()).idle();
        return (HistoryDialog) reader.getFragmentManager().findFragmentByTag("history");
    }

    static ListView historyList(WebReader reader) {
        return history(reader).getDialog().findViewById(R.id.history_urls);
    }

    // Opens History and taps its entry at position.
    static String tap(WebReader reader, final int position) throws InterruptedException {
        final ListView list = historyList(reader);
        return shown(reader, new Runnable() {
            public void run() {
                list.performItemClick(null, position, 0);
            }
        });
    }

    // Opens History and presses Clear history.
    static void clearHistory(WebReader reader) {
        ((AlertDialog) history(reader).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Runs action, then lets the main looper run until WebReader shows a new page or a Toast.
    static String shown(WebReader reader, Runnable action) throws InterruptedException {
        ShadowWebView page = shadowOf(reader.mPage);
        Object before = page.getLastLoadDataWithBaseURL();
        int toasts = ShadowToast.shownToastCount();
        action.run();
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (page.getLastLoadDataWithBaseURL() != before)
                return page.getLastLoadDataWithBaseURL().data;
            if (ShadowToast.shownToastCount() > toasts)
                return ShadowToast.getTextOfLatestToast();
            Thread.sleep(10);
        }
        throw new AssertionError("WebReader showed nothing in 10 s");
    }
}
