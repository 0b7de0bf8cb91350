/*
 * Robolectric tests that drive WebReader against a local HTTP server and use WebReaderStart's
 * helpers to type URLs, press Open and work the History dialog. Each test gets a fresh server and
 * activity from setUp and then checks what the WebView received, the rows in the history table,
 * and the order and labels of the History list. Two paths are served: a titled page with a
 * link-only block and inline wrappers, and an untitled fragment.
 */
package com.cylafen.webreader;

import static com.cylafen.webreader.WebReaderStart.clearHistory;
import static com.cylafen.webreader.WebReaderStart.historyList;
import static com.cylafen.webreader.WebReaderStart.read;
import static com.cylafen.webreader.WebReaderStart.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.widget.ListView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebReaderTest {
    /**
     * Read through WebReader, this page becomes "<p>Hello big world</p>": the div holding only the
     * menu link disappears, and the span and font are unwrapped.
     */
    static final String PAGE = "<html><head><title>Page A</title></head><body>"
            + "<div><a href=\"/b\">menu</a></div><p>Hello <span>big</span> <font>world</font></p></body></html>";
    HttpServer server;
    String pageUrl, untitledUrl;
    WebReader reader;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, which is read back below to build the URLs.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                // Only "/page" gets PAGE; any other path, such as "/untitled", gets a body with no
                // title element, so doc.title() is empty.
                byte[] body = (exchange.getRequestURI().getPath().equals("/page") ? PAGE : "<p>untitled</p>")
                        .getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/html");
                // The exact byte length is given, so the response is sent with a fixed
                // Content-Length.
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                // Closing the exchange completes the response, which Jsoup's get() waits for.
                exchange.close();
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        pageUrl = base + "/page";
        untitledUrl = base + "/untitled";
        // setupActivity runs onCreate, which opens the database and creates the history table
        // before any test reads it.
        reader = Robolectric.setupActivity(WebReader.class);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void readingShowsSimplifiedBodyAndStoresOneRow() throws InterruptedException {
        assertEquals("<p>Hello big world</p>", read(reader, pageUrl));
        // The base URL recorded by the WebView shadow is the URL that was typed.
        assertEquals(pageUrl, shadowOf(reader.mPage).getLastLoadDataWithBaseURL().baseUrl);
        Cursor cur = reader.mDb.rawQuery("select url, title from history", null);
        assertEquals(1, cur.getCount());
        cur.moveToFirst();
        assertEquals(pageUrl, cur.getString(0));
        assertEquals("Page A", cur.getString(1));
        cur.close();
    }

    @Test
    public void untitledPageIsStoredAsNoTitleAndListedByUrl() throws InterruptedException {
        read(reader, untitledUrl);
        assertEquals("No Title", DatabaseUtils.stringForQuery(reader.mDb, "select title from history", null));
        // The title stored for this row is the "No Title" marker, but the list shows the URL
        // instead.
        assertEquals(untitledUrl, historyList(reader).getAdapter().getItem(0));
    }

    @Test
    public void emptyFieldShowsToastAndAddsNoRow() throws InterruptedException {
        // An empty URL makes the fetch fail, so read returns the Toast text and the insert is
        // never reached.
        read(reader, "");
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(0, DatabaseUtils.queryNumEntries(reader.mDb, "history"));
        assertFalse(reader.isFinishing());
    }

    @Test
    public void historyListsNewestFirst() throws InterruptedException {
        read(reader, pageUrl);
        read(reader, untitledUrl);
        ListView list = historyList(reader);
        // The later read is at position 0, and the titled page is listed by its title "Page A".
        assertEquals(untitledUrl, list.getAdapter().getItem(0));
        assertEquals("Page A", list.getAdapter().getItem(1));
    }

    @Test
    public void tappingAnEntryLoadsThatPage() throws InterruptedException {
        read(reader, pageUrl);
        read(reader, untitledUrl);
        // Position 1 is the older pageUrl entry; tapping it reloads that page through readPage and
        // puts the URL back in the field.
        assertEquals("<p>Hello big world</p>", tap(reader, 1));
        assertEquals(pageUrl, reader.mUrl.getText().toString());
    }

    @Test
    public void clearHistoryEmptiesTheTable() throws InterruptedException {
        read(reader, pageUrl);
        clearHistory(reader);
        assertEquals(0, DatabaseUtils.queryNumEntries(reader.mDb, "history"));
    }
}
