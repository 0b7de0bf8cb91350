/*
 * Unit tests that run each MergeElements operation on a small Jsoup tree, then check both the
 * returned count and the resulting HTML or text.
 */
package com.cylafen.webreader;

import static org.junit.Assert.assertEquals;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.junit.Test;

public class MergeElementsTest {
    @Test
    public void mergeUnwrapsLeavesWithLineBreaksThenSingleChildParents() {
        Document doc = Jsoup.parse("<div><p>o<b>n</b>e</p><p>two</p></div>");
        // Three unwraps flatten the tree; the whole text then ends each former paragraph with a
        // line break and no longer splits "one" at the bold.
        assertEquals(3, new MergeElements(doc).merge(new String[]{"p"}));
        assertEquals("one\ntwo\n", doc.body().wholeText());

        Element top = Jsoup.parse("<div id=top><div><section><p>a</p></section></div></div>").getElementById("top");
        // In the chain div, section, p, one wrapper is removed, while top itself stays as the
        // first child of its parent.
        assertEquals(1, new MergeElements(top).merge(new String[0]));
        assertEquals("<div><p>a</p></div>", top.html().replaceAll("\\s", ""));
        assertEquals("top", top.parent().child(0).id());
    }

    @Test
    public void mergeElementsUnwrapsOnlyListedTags() {
        Document doc = Jsoup.parse("<p><span>a</span><b>b</b><font>c</font></p>");
        // The span and font count as 2, and the b survives because it is not in the list.
        assertEquals(2, new MergeElements(doc).mergeElements(new String[]{"span", "font"}));
        assertEquals("a<b>b</b>c", doc.selectFirst("p").html());
    }

    @Test
    public void pruneLeafRemovesLeavesPassAfterPassButKeptTags() {
        Document doc = Jsoup.parse("<div><p></p></div><img src=x>");
        // The empty p goes first, which empties its div, and a later pass removes that div, giving
        // 2; the img stays because it is listed.
        assertEquals(2, new MergeElements(doc).pruneLeaf(new String[]{"img"}));
        assertEquals("<img src=\"x\">", doc.body().html());
    }

    @Test
    public void pruneLeafNonAKeepsLinksAndLeavesWithText() {
        Document doc = Jsoup.parse("<div><a></a><b>text</b><i></i></div>");
        // The a stays even though it is empty, and the b stays because it holds text, so only the
        // i is counted.
        assertEquals(1, new MergeElements(doc).pruneLeafNonA());
        assertEquals("<a></a><b>text</b>", doc.selectFirst("div").html());
    }

    @Test
    public void removeAllAlinksKeepsOnlyLinksBesideText() {
        Document doc = Jsoup.parse("<div><a>menu</a></div><p>see <a>this</a></p>");
        // The link that fills a div on its own is removed, and the link that follows "see " is
        // kept.
        assertEquals(1, new MergeElements(doc).removeAllAlinks());
        assertEquals("<div></div><p>see <a>this</a></p>", doc.body().html().replace("\n", ""));
    }
}
