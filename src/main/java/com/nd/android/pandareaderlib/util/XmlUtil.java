package com.nd.android.pandareaderlib.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/** Reading small XML documents through the DOM. */
public class XmlUtil {

    /** The parsed document, or null when the stream holds no well-formed XML. The stream is closed. */
    public static Document parse(InputStream in) {
        if (in == null) {
            return null;
        }
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                in.close();
            } catch (Exception ignored) {
            }
        }
    }

    /** The direct child elements with the tag name, in order. */
    public static List<Element> getChildElements(Element parent, String name) {
        List<Element> result = new ArrayList<>();
        if (parent == null) {
            return result;
        }
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node instanceof Element && (name == null || name.equals(((Element) node).getTagName()))) {
                result.add((Element) node);
            }
        }
        return result;
    }

    /** The trimmed text of the first direct child element with the tag name; null when there is none. */
    public static String getChildText(Element parent, String name) {
        List<Element> children = getChildElements(parent, name);
        return children.isEmpty() ? null : children.get(0).getTextContent().trim();
    }
}
