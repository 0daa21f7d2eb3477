/*
 * Reads text from XML DOM elements for ad response parsing and converts h:m:s durations to
 * milliseconds. The two text readers find descendants by tag name and choose their text by child
 * count. Several children mean the CDATA sections are joined, one child gives that child's value,
 * and no children give no text. Failures are logged or passed to the ad reached through the server
 * API when that chain exists, and parsing carries on with what it already has.
 */
package com.brameno.ad.sdk.parser;

import com.brameno.ad.sdk.remote.RhythmAdServerAPI;
import com.brameno.ad.sdk.util.RLog;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class RhythmAdResponseParserHelper {
    private RhythmAdServerAPI mRhythmAdServerAPI;

    public RhythmAdResponseParserHelper(RhythmAdServerAPI rhythmAdServerAPI) {
        this.mRhythmAdServerAPI = rhythmAdServerAPI;
    }

    //    method to get the values from all the Elements which has same tag from an Element
    protected final ArrayList<String> getTextValues(Element ele, String tagName) {
        String text = null;
        ArrayList<String> elementTextValues = new ArrayList<String>();
        // getElementsByTagName searches every descendant, not only direct children, so nested tags
        // of the same name are included in document order.
        NodeList listNode = ele.getElementsByTagName(tagName);
        if (listNode != null && listNode.getLength() > 0) {
            for (int i = 0; i < listNode.getLength(); i++) {
                Element element = (Element) listNode.item(i);
                try {
                    int childLength = element.getChildNodes().getLength();
                    // With more than one child only CDATA counts, so text mixed with CDATA is
                    // dropped. An element with several children but no CDATA adds an empty string,
                    // and so does a single whitespace-only text child.
                    if (childLength > 1) {
                        text = getCharacterDataFromElement(element);
                    } else {
                        if (childLength == 1) {
                            text = element.getFirstChild().getNodeValue();
                        } else {
                            text = null;
                        }
                    }
                    if (text != null) elementTextValues.add(text.trim());
                } catch (Exception e) {
                    // A failing element is skipped, and the loop goes on to the next one.
                    RLog.e("2Exception while parsing", e.toString());
                    if (mRhythmAdServerAPI != null && mRhythmAdServerAPI.rhythmAdParameters != null && mRhythmAdServerAPI.rhythmAdParameters.mBrameNoAd != null) mRhythmAdServerAPI.rhythmAdParameters.mBrameNoAd.reportException(e);
                }
            }
        }
        return elementTextValues;
    }

    //    method to get the value of an element
    protected final String getTextValue(Element ele, String tagName) {
        String textVal = null;
        NodeList listNode = ele.getElementsByTagName(tagName);
        if (listNode != null && listNode.getLength() > 0) {
            // Only the first match in document order is read, and any later matches are ignored.
            Element element = (Element) listNode.item(0);
            try {
                int elementLength = element.getChildNodes().getLength();
                if (elementLength > 1) {
                    //this piece of code will handle the <![CDATA[ ]]>value
                    textVal = getCharacterDataFromElement(element);
                } else if (elementLength == 1) {
                    textVal = element.getFirstChild().getNodeValue();
                } else {
                    textVal = null;
                }
                if (textVal != null) textVal = textVal.trim();
            } catch (Exception e) {
                // Errors are logged and reported, not thrown, and textVal is assigned only at the
                // end of each branch. A missing tag, an empty tag or a failure therefore all
                // return null.
                RLog.e("Exception while parsing" + tagName, e.toString());
                if (mRhythmAdServerAPI != null && mRhythmAdServerAPI.rhythmAdParameters != null && mRhythmAdServerAPI.rhythmAdParameters.mBrameNoAd != null) mRhythmAdServerAPI.rhythmAdParameters.mBrameNoAd.reportException(e);
            }
        }
        return textVal;
    }

    /**
     * Joins the trimmed values of the CDATA children directly under e with no separator, ignoring
     * every other child. With no CDATA the result is an empty string. Example: CDATA " a "
     * followed by CDATA "b" gives "ab".
     */
    protected static String getCharacterDataFromElement(Element e) {
        NodeList child = e.getChildNodes();
        String data = "";
        for (int index = 0; index < child.getLength(); index++) {
            if (child.item(index).getNodeType() == Node.CDATA_SECTION_NODE) {
                data += child.item(index).getNodeValue().trim();
            }
        }
        return data;
    }

    // to convert duration in string format:(h:m:s) to int format -> milliseconds
    protected final int convertDuration(String duration) {
        int seconds = 0;
        try {
            // Fields are read from the left as hours, minutes and seconds, so "0:01:30" gives 0 +
            // 60 + 30 = 90 seconds, returned as 90000. A lone "30" counts as 30 hours. The limit
            // of 3 leaves "3:4" as the last field of "1:2:3:4", so parseInt throws and the result
            // is 0.
            String[] timeSplit = duration.split(":", 3);
            int numberOfValues = timeSplit.length;
            if (numberOfValues > 0) {
                for (int i = 0; i < numberOfValues; i++) {
                    int val = Integer.parseInt(timeSplit[i]);
                    if (i == 0) {
                        seconds += val * 60 * 60;
                    } else if (i == 1) {
                        seconds += val * 60;
                    } else if (i == 2) {
                        seconds += val ;
                    }
                }
            }
            // The int result overflows for durations beyond about 596 hours.
            seconds = seconds * 1000;

        } catch (Exception e) {
            if (mRhythmAdServerAPI != null && mRhythmAdServerAPI.rhythmAdParameters != null && mRhythmAdServerAPI.rhythmAdParameters.mBrameNoAd != null) mRhythmAdServerAPI.rhythmAdParameters.mBrameNoAd.reportException(e);
            // A null duration, a fractional field such as "00:00:05.500", or any other failure
            // gives 0.
            seconds = 0;
        }
        return seconds;
    }

}
