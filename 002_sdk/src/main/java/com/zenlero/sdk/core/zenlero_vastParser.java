/*
 * Loads a VAST document from the given string, or by GET from url when the string is null. It
 * keeps every Ad element in document order and answers each getter with one string per Ad, so
 * index i of every list refers to the same ad. Each value is the trimmed text of the first
 * matching tag at any depth inside that Ad, or "" when there is none. Extension getters match
 * Extension elements by their type attribute, and tracking getters match Tracking elements by
 * their event.
 */
package com.zenlero.sdk.core;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * VAST 응답을 파싱한다. xml 이 null 이면 url 을 GET 으로 받아온다.
 * 모든 getter 는 <Ad> 하나에 한 항목씩, 순서대로 담긴 목록을 돌려준다. 받거나 읽지 못하면 빈 목록이다.
 */
class zenlero_vastParser {
    // getTrackingByType(1..6) 의 이벤트 이름 (VAST 순서)
    private static final String[] TRACKING_EVENTS = {"creativeView", "start", "firstQuartile", "midpoint", "thirdQuartile", "complete"};

    /**
     * Filled only in the constructor; when loading or parsing fails it stays empty, and every
     * getter then returns an empty list.
     */
    private final ArrayList<Element> mAds = new ArrayList<Element>();

    zenlero_vastParser(String xml, String url, int timeout) {
        try {
            InputStream is;
            // timeout is used for both connect and read, in milliseconds.
            // HttpURLConnection.getInputStream throws for an error status, and that ends up in the
            // catch below.
            if (xml == null) {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(timeout);
                conn.setReadTimeout(timeout);
                conn.setUseCaches(false);
                conn.setRequestMethod("GET");
                is = conn.getInputStream();
            } else {
                is = new ByteArrayInputStream(xml.getBytes("UTF-8"));
            }

            // The default factory is not namespace aware, so the tags below are matched by their
            // written names.
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
            is.close();
            // Ad elements are collected from the whole document at any depth, in document order.
            NodeList ads = doc.getElementsByTagName("Ad");
            for (int i = 0; i < ads.getLength(); i++) {
                mAds.add((Element) ads.item(i));
            }
        } catch (Exception e) {
            VLog.e("zenlero", "[vastParser] " + url + " " + e);
        }
    }

    ArrayList<String> getAdsNo() {
        ArrayList<String> list = new ArrayList<String>();
        for (Element ad : mAds) {
            // getAttribute gives "" for an Ad without an id, so the list keeps one entry per ad.
            list.add(ad.getAttribute("id"));
        }
        return list;
    }

    ArrayList<String> getDuration() {
        return getText("Duration");
    }

    ArrayList<String> getMediaFileUrl() {
        return getText("MediaFile");
    }

    ArrayList<String> getImpressionTrackerUrl() {
        return getText("Impression");
    }

    ArrayList<String> getTrackingByType(int type) {
        // Example: getTrackingByType(3) looks for event="firstQuartile". A type outside 1 to 6
        // throws ArrayIndexOutOfBoundsException.
        return getTagged("Tracking", "event", TRACKING_EVENTS[type - 1]);
    }

    ArrayList<String> getExtensionsETC() {
        return getExtensions("ETC");
    }

    ArrayList<String> getExtensionsClickProgress() {
        return getExtensions("ClickProgress");
    }

    ArrayList<String> getExtensionsVideoClick() {
        return getExtensions("VideoClick");
    }

    ArrayList<String> getExtensionsEndcardProgress() {
        return getExtensions("EndcardProgress");
    }

    ArrayList<String> getExtensionsImp() {
        return getExtensions("Imp");
    }

    ArrayList<String> getExtensionsClick() {
        return getExtensions("Click");
    }

    ArrayList<String> getExtensionsClickType() {
        return getExtensions("ClickType");
    }

    ArrayList<String> getExtensionsClickThrough() {
        return getExtensions("ClickThrough");
    }

    ArrayList<String> getExtensionsComplete() {
        return getExtensions("Complete");
    }

    ArrayList<String> getExtensionsSkipUse() {
        return getExtensions("SkipUse");
    }

    ArrayList<String> getExtensionsEndcardUse() {
        return getExtensions("EndcardUse");
    }

    ArrayList<String> getExtensionsFrequency1() {
        return getExtensions("Frequency1");
    }

    private ArrayList<String> getExtensions(String type) {
        return getTagged("Extension", "type", type);
    }

    // Ad 마다 첫 tag 의 내용, 없으면 ""
    private ArrayList<String> getText(String tag) {
        return getTagged(tag, null, null);
    }

    // Ad 마다 attr 값이 value 인 첫 tag 의 내용, 없으면 ""
    private ArrayList<String> getTagged(String tag, String attr, String value) {
        ArrayList<String> list = new ArrayList<String>();
        for (Element ad : mAds) {
            String text = "";
            // Searches all descendants of this Ad in document order, so when an Ad has two
            // Extension elements of the same type only the first is used.
            NodeList nodes = ad.getElementsByTagName(tag);
            for (int i = 0; i < nodes.getLength(); i++) {
                Element node = (Element) nodes.item(i);
                // When attr is null, value is never read, and the first tag of that name is taken.
                if (attr == null || value.equals(node.getAttribute(attr))) {
                    // getTextContent joins the text of all descendants, CDATA included, and trim
                    // removes whitespace around URLs set on their own lines.
                    text = node.getTextContent().trim();
                    break;
                }
            }
            // "" is added even when nothing matched, so every list stays aligned with mAds.
            list.add(text);
        }
        return list;
    }
}
