/*
 * Parses an XML configuration file with the DOM API and collects the name attribute of every
 * feature element whose manual or automatic attribute equals "selected", in document order. Any
 * parse or I/O failure is rethrown as IllegalArgumentException carrying the file name and the
 * original exception as cause.
 */
package ModelReader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads a product configuration and lists the features selected in it, manually or automatically.
 */
public class FeatureParser {

    public List<String> parse(File file) {
        List<String> features = new ArrayList<>();
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // Secure processing makes the parser apply its resource limits while reading the file.
            dbFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            NodeList nodes = dbFactory.newDocumentBuilder().parse(file).getElementsByTagName("feature");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element feature = (Element) nodes.item(i);
                // A feature with both attributes selected is still added once, and a missing
                // attribute reads as the empty string, so it never matches.
                if ("selected".equals(feature.getAttribute("manual")) || "selected".equals(feature.getAttribute("automatic"))) {
                    features.add(feature.getAttribute("name"));
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Error reading configuration " + file + ": " + e.getMessage(), e);
        }
        return features;
    }
}
