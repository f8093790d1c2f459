/*
 * Reads a seeding XML file from the seeding directory and builds an SQL script of INSERT
 * statements. Each Core child of the root gives one insert into its upper-cased name plus "_COMP".
 * That insert is followed by one insert per Delta child, into the core and delta names joined by
 * an underscore. Only direct children are searched at each level, and statements keep document
 * order.
 */
package Seeding;

import Exceptions.VmjMigrationException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Turns an XML seeding file, in the layout SeedingWriterXml writes, into INSERT statements. Each
 * Field's text is an SQL literal and is passed on as it stands.
 */
public class SeedingManager {

    private String seedingPath = "";

    public void setSeedingPath(String path) {
        this.seedingPath = path;
    }

    public String loadXmlSeeding(String fileName) throws VmjMigrationException {
        Element root;
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            dbFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            root = dbFactory.newDocumentBuilder().parse(new File(seedingPath, fileName)).getDocumentElement();
        } catch (Exception e) {
            throw new VmjMigrationException("File " + fileName + " could not be read for seeding: " + e.getMessage());
        }
        String sql = "";
        for (Element core : childElements(root, "Core")) {
            // Example: a Core named order holding a Delta named discount writes to ORDER_COMP
            // first, then to ORDER_DISCOUNT.
            String coreName = core.getAttribute("name").toUpperCase();
            sql = sql.concat(insertSql(coreName + "_COMP", core));
            for (Element delta : childElements(core, "Delta")) {
                sql = sql.concat(insertSql(coreName + "_" + delta.getAttribute("name").toUpperCase(), delta));
            }
        }
        return sql;
    }

    /**
     * One INSERT with the module's filled Fields, or nothing when none is filled.
     */
    private String insertSql(String table, Element module) {
        List<String> columns = new ArrayList<>();
        List<String> values = new ArrayList<>();
        for (Element field : childElements(module, "Field")) {
            // Emptiness is judged on trimmed text, so a Field holding only whitespace is left out
            // of both lists; columns and values stay the same length and in the same order.
            String value = field.getTextContent().trim();
            if (!value.isEmpty()) {
                columns.add(field.getAttribute("name"));
                values.add(value);
            }
        }
        // Without this check the joins below would produce "INSERT INTO T () VALUES ()" for a
        // module with no filled fields.
        if (columns.isEmpty()) {
            return "";
        }
        return "INSERT INTO " + table + " (" + String.join(", ", columns) + ") VALUES (" + String.join(", ", values) + ");\n";
    }

    private List<Element> childElements(Element parent, String tagName) {
        List<Element> children = new ArrayList<>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            // getChildNodes also returns text and comment nodes, so only Element nodes with an
            // exact, case-sensitive tag match are kept; deeper descendants are not searched.
            if (node instanceof Element element && element.getTagName().equals(tagName)) {
                children.add(element);
            }
        }
        return children;
    }
}
