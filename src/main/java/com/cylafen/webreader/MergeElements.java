package com.cylafen.webreader;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;

/**
 * Every public method edits the jsoup tree in place and returns how many elements it unwrapped or
 * removed.
 */
public class MergeElements {
    Element topElem;
    int mergeCount = 0;
    int pruneCount = 0;
    Set<String> mergedTags; // Element list to be merged
    Set<String> notPrunedTags; // Element list kept by pruneLeaf even as leaves,
    // like "img", "iframe".


    /*
     *         will change DOM tree!
     */
    public MergeElements(Element element) {
        // For a Document, only the body is worked on, so the head is never touched.
        if (element instanceof Document) // convert Doc object to Element obj
            topElem = ((Document) element).body();
        else
            topElem = element;
        mergedTags = new HashSet<>();
        notPrunedTags = new HashSet<>();
    }

    // remove one element, keep leaf child and textNode
    private void unwrapElement(Element elem) {
        mergeCount += 1;
        // insert \n after a <br>, or after a block element with own text
        Element parentElem = elem.parent();
        // Taken before unwrap, because afterwards elem has no parent, position, children or own text.
        int index = elem.siblingIndex();
        boolean newLine = elem.tagName().equals("br") ||
                (elem.isBlock() && elem.ownText().length() > 0);
        Node lastNode = elem.lastChild(); // last child to move up, so the newline follows all of them
        elem.unwrap();
        if (newLine) {
            TextNode tn = new TextNode("\n");
            if (lastNode != null)
                lastNode.after(tn);
            else {
                // Reached when elem had no child nodes, so the newline takes elem's former slot.
                parentElem.insertChildren(index, Collections.singleton(tn));
            }
        }
    }

    private void mergeLeafElement(Element elem) {
        if (elem == null || elem.children() == null) return; // this shouldn't happen!
        for (Element child : elem.children()) {
            // span is not block; merge block element with blocked tags, td tag
            if (child.children().size() == 0 && (!child.isBlock() || mergedTags.contains(child.tagName()))) { // leaf element, unwrap
                unwrapElement(child);
            } else if (child.children().size() > 0) { // not leaf
                mergeLeafElement(child);
            }
        }
    }

    // merge parent-only child element
    private void mergeParentElement(Element elem) {
        for (Element child : elem.children()) {
            // An element with exactly one child element is unwrapped, which lifts that child up a
            // level.
            if (child.children().size() == 1) {
                unwrapElement(child);
            } else if (child.children().size() > 1) {
                mergeParentElement(child);
            }
        }
    }

    /**
     * remove (unwrapping) mergedTags element, keep leaf child and textNode
     *
     * @param elem
     */
    private void mergeSpecElement(Element elem) {
        // only tags in mergedTags are unwrapped
        for (Element child : elem.children()) {
            if (mergedTags.contains(child.tagName())) {
                unwrapElement(child);
            } else if (child.children().size() > 0) {
                mergeSpecElement(child);
            }
        }
    }

    /**
     * Repeats each phase until a pass unwraps nothing, since one unwrap can create new leaves or
     * single-child parents. Phase two starts at topElem's children, so topElem is never unwrapped.
     */
    public int merge(String[] tags) {
        mergedTags.clear();
        for (String tag : tags)
            mergedTags.add(tag);
        int mergeElemCount = 0;
        do {
            mergeCount = 0;
            mergeLeafElement(topElem);
            mergeElemCount += mergeCount;
        } while (mergeCount > 0);

        do {
            mergeCount = 0;
            for (Element child : topElem.children())
                mergeParentElement(child);
            mergeElemCount += mergeCount;
        } while (mergeCount > 0);

        return mergeElemCount;
    }

    // merge tags
    public int mergeElements(String[] tags) {
        // mergedTags is replaced on each call, not added to.
        mergedTags.clear();
        for (String tag : tags) mergedTags.add(tag);
        int mergeElemCount = 0;
        do {
            mergeCount = 0;
            for (Element child : topElem.children())
                mergeSpecElement(child);
            mergeElemCount += mergeCount;
        } while (mergeCount > 0);

        return mergeElemCount;
    }

    // remove leaf elements whose tag is not in notPrunedTags
    private void pruneLeafElement(Element elem) {
        for (Element child : elem.children()) {
            // Removing leaves can expose their parents as new leaves. pruneLeaf therefore repeats;
            // for example, <div><p></p></div> takes two removing passes plus one empty pass and
            // returns 2.
            if (child.children().size() == 0 && !notPrunedTags.contains(child.tagName())) { // leaf element, remove
                child.remove();
                this.pruneCount += 1;
            } else if (child.children().size() > 0) {
                pruneLeafElement(child);
            }
        }
    }

    private void pruneNonALeaf(Element elem) {
        for (Element child : elem.children()) {
            // A leaf survives if it is an a tag or has its own text.
            if (child.children().size() == 0 &&
                    !child.tagName().equals("a") &&
                    child.ownText().length() == 0) { // leaf element, remove
                child.remove();
                this.pruneCount += 1;
            } else if (child.children().size() > 0) {
                pruneNonALeaf(child);
            }
        }
    }

    // prune non-a leaf
    public int pruneLeafNonA() { // not prune leaf of tag a
        int pruneElemCount = 0;
        do {
            pruneCount = 0;
            pruneNonALeaf(topElem);
            pruneElemCount += pruneCount;
        } while (pruneCount > 0);
        return pruneElemCount;
    }

    public int pruneLeaf(String[] tags) {
        notPrunedTags.clear();
        for (String tag : tags) notPrunedTags.add(tag);
        int pruneElemCount = 0;
        do {
            pruneCount = 0;
            pruneLeafElement(topElem);
            pruneElemCount += pruneCount;
        } while (pruneCount > 0);
        return pruneElemCount;
    }

    // delete (prune) A tag links whose parent has no own text
    private void deleteAtags(Element elem) {
        if (elem == null) return;
        try {
            if (elem.children().size() == 0) return; // elem is leaf
            for (Element child : elem.children()) {
                if (child.tagName().equals("a")) {
                    // child.parent() is elem, so a link is dropped only when the element directly
                    // holding it has no own text.
                    if (child.parent().ownText().isEmpty()) { // no text, remove
                        child.remove();
                        pruneCount++;
                    }
                } else if (child.children().size() > 0) {
                    deleteAtags(child);
                }
            }
        } catch (NullPointerException e) { }
    }

    // delete <a> elements without surrounding text
    public int removeAllAlinks() {
        // One pass only, unlike the prune methods. The count covers this call alone.
        pruneCount = 0;
        deleteAtags(topElem);
        return pruneCount;
    }
}
