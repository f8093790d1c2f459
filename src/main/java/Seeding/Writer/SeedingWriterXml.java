/*
 * Builds an XML seeding template from the database state and saves it to a file. Each core module
 * becomes a Core element holding its own Field elements, followed by nested Delta elements for
 * that core's delta modules. Each Field carries name and type attributes and a placeholder comment
 * where a value is to be filled in. The document is first streamed into an in-memory string, then
 * parsed again by a Transformer that indents it and writes it to a timestamped file. Any failure
 * is printed and swallowed, so callers get no exception and no return value.
 */
package Seeding.Writer;

import DatabaseState.DatabaseState_2;
import DatabaseState.StateObjects.Field.Field;
import DatabaseState.StateObjects.Module.CoreModule;
import DatabaseState.StateObjects.Module.DeltaModule;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class SeedingWriterXml {
    public void writeXmlSeedingFile(DatabaseState_2 databaseState, String seedingBasePath) {
        try {
            StringWriter stringWriter = new StringWriter();
            XMLOutputFactory outputFactory = XMLOutputFactory.newInstance();
            XMLStreamWriter writer = outputFactory.createXMLStreamWriter(stringWriter);

            writer.writeStartDocument("UTF-8", "1.0");
            writer.writeStartElement("Seeding");

            for (CoreModule coreModule : databaseState.coreModulesMap.values()) {
                writeCoreModule(writer, coreModule);
            }

            writer.writeEndElement();
            writer.writeEndDocument();

            // Flushing before reading stringWriter ensures every buffered event is in the raw
            // string; closing the StAX writer does not close the underlying StringWriter.
            writer.flush();
            writer.close();

            String rawXml = stringWriter.toString();

            // formatter
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // Sets a width of four spaces per nesting level for processors that recognise this
            // property key; INDENT alone does not fix the width.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");

            Source xmlSource = new StreamSource(new StringReader(rawXml));

            DateTimeFormatter fmt = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss");
            String timestamp = LocalDateTime.now().format(fmt);
            // The file name is timestamped to the second, e.g. seeding_2024-01-05_10-30-00.xml, so
            // two runs within the same second write to the same path and the later one replaces
            // the earlier.
            String filePath = seedingBasePath + "/seeding_" + timestamp + ".xml";
            Result outputTarget = new StreamResult(new File(filePath));

            transformer.transform(xmlSource, outputTarget);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void writeCoreModule(XMLStreamWriter writer, CoreModule module) throws XMLStreamException {
        writer.writeStartElement("Core");
        writer.writeAttribute("name", module.name);

        for (Field field : module.fieldsMap.values()) {
            writeFields(writer, field);
        }

        for (DeltaModule delta : module.deltaModulesMap.values()) {
            // Delta modules without fields are left out entirely, so a Core element may list fewer
            // Delta children than its module holds.
            if (delta.fieldsMap.size() > 0) {
                writeDeltaModule(writer, delta);
            }
        }

        writer.writeEndElement();
    }

    private void writeDeltaModule(XMLStreamWriter writer, DeltaModule module) throws XMLStreamException {
        writer.writeStartElement("Delta");
        writer.writeAttribute("name", module.name);

        for (Field field : module.fieldsMap.values()) {
            writeFields(writer, field);
        }

        writer.writeEndElement();
    }

    private void writeFields(XMLStreamWriter writer, Field field) throws XMLStreamException {
        writer.writeStartElement("Field");
        writer.writeAttribute("name", field.name);
        writer.writeAttribute("type", field.type);
        // The comment marks where the user is to insert the field's value; the element has no text
        // content.
        writer.writeComment("Insert value here");
        writer.writeEndElement();
    }
}
