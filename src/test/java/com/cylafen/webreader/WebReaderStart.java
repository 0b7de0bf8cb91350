package com.cylafen.webreader;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * Starts WebReader in Robolectric, its host here, on the URL given as -Durl, and prints what it
 * then shows: the page handed to its WebView, or the message of its Toast.
 * mvn -q test -Dtest=WebReaderStart -Durl=http://127.0.0.1:8000/
 */
@RunWith(RobolectricTestRunner.class)
public class WebReaderStart {
    @Test
    public void start() throws InterruptedException {
        System.out.println(read(Robolectric.setupActivity(WebReader.class), System.getProperty("url", "")));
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
