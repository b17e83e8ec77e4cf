/*
 * Builds a list of promoted apps from an XML feed through SAX callbacks. startElement opens the
 * list on an applications tag and starts a fresh PromotedApp on an app tag. characters gathers
 * text while an element is open. endElement copies the trimmed text into the field named by the
 * closing tag, and adds the app to the list when its app tag closes. The app being filled and the
 * text buffer are shared across these callbacks.
 */
package com.draritro.autochangewallpaper.marketing;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class AppListParser extends DefaultHandler {
    /**
     * Stays null until an applications start tag is seen, so getApps returns null for a feed
     * without one.
     */
    ArrayList<PromotedApp> apps;
    PromotedApp currentApp;
    boolean reading = false;
    String text = "";

    public ArrayList<PromotedApp> getApps() {
        return apps;
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // SAX may deliver one element's text in several chunks, so they are joined here.
        if (reading) {
            text += new String(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localname, String qName) {
        reading = false;
        // text is cleared only when an element ends, so whitespace after an opening app tag ends
        // up in the first child's text; trim removes it.
        String content = text.trim();
        if (qName.equalsIgnoreCase("id")) {
            // parseInt throws NumberFormatException if the text is not a plain integer; the order
            // tag below is parsed the same way.
            currentApp.setId(Integer.parseInt(content));
        } else if (qName.equalsIgnoreCase("domainname")) {
            currentApp.setDomainName(content);
        } else if (qName.equalsIgnoreCase("iconurl")) {
            currentApp.setIconUrl(content);
        } else if (qName.equalsIgnoreCase("order")) {
            currentApp.setOrder(Integer.parseInt(content));
        } else if (qName.equalsIgnoreCase("name")) {
            currentApp.setName(content);
        } else if (qName.equalsIgnoreCase("desc")) {
            currentApp.setDesc(content);
        } else if (qName.equalsIgnoreCase("longDesc")) {
            currentApp.setLongDesc(content);
        } else if (qName.equalsIgnoreCase("imgheader1")) {
            currentApp.setImgHeader1(content);
        } else if (qName.equalsIgnoreCase("imgheader2")) {
            currentApp.setImgHeader2(content);
        } else if (qName.equalsIgnoreCase("imgheader3")) {
            currentApp.setImgHeader3(content);
        } else if (qName.equalsIgnoreCase("imgheader4")) {
            currentApp.setImgHeader4(content);
        } else if (qName.equalsIgnoreCase("headertitle1")) {
            currentApp.setHeaderTitle1(content);
        } else if (qName.equalsIgnoreCase("headertitle2")) {
            currentApp.setHeaderTitle2(content);
        } else if (qName.equalsIgnoreCase("headertitle3")) {
            currentApp.setHeaderTitle3(content);
        } else if (qName.equalsIgnoreCase("headertitle4")) {
            currentApp.setHeaderTitle4(content);
        } else if (qName.equalsIgnoreCase("app")) {
            apps.add(currentApp);
        }
        text = "";
    }

    @Override
    public void startElement(String uri, String localname, String tag, Attributes attributes) {
        reading = true;
        // Start tags are matched case-sensitively, while end tags above are matched ignoring case.
        if (tag.equals("applications")) {
            apps = new ArrayList<PromotedApp>();
        } else if (tag.equals("app")) {
            currentApp = new PromotedApp();
        }
    }
}
