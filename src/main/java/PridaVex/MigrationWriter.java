/*
 * Turns an OperationCollection into a numbered migration XML file. writeMigration first streams
 * the whole document into memory with an XMLStreamWriter. Nested helpers descend from module
 * operations to field operations to constraints. It then re-parses that raw text through a
 * Transformer to indent it and writes the result under the migration directory plus the product
 * name. The file number is one more than the four digits taken from the dependency name. The
 * directory path is a static field, so a value set through setMigrationPath applies to every
 * instance, while productName belongs to each instance and defaults to empty.
 */
package PridaVex;

import DatabaseState.OperationCollection;

import MileRen.ConstraintOperations.AddForeignKey;
import MileRen.ConstraintOperations.AddPrimaryKey;
import MileRen.ConstraintOperations.ConstraintOperation;
import MileRen.ConstraintOperations.DeleteForeignKey;
import MileRen.ConstraintOperations.DeletePrimaryKey;
import MileRen.FieldOperations.AddField;
import MileRen.FieldOperations.DeleteField;
import MileRen.FieldOperations.FieldOperation;
import MileRen.FieldOperations.ModifyField;
import MileRen.ModuleOperations.AddCore;
import MileRen.ModuleOperations.AddDelta;
import MileRen.ModuleOperations.DeleteCore;
import MileRen.ModuleOperations.DeleteDelta;
import MileRen.ModuleOperations.ModifyCoreField;
import MileRen.ModuleOperations.ModifyDeltaField;
import MileRen.ModuleOperations.ModuleOperation;
import MileRen.SpecialOperations.AlterFieldToModule;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.LinkedHashMap;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

//使用TransformerFactory和StreamResult格式化并写出XML
public class MigrationWriter {

    /**
     * Relative to the working directory; because the field is static, setMigrationPath replaces it
     * for all instances at once.
     */
    private static String  migration_path = "src/main/resources/Migrations";

    // 设置待处理的项目 baseDirectory
    public void setMigrationPath(String migration_path) {
        // Appends the Migrations folder to the given base, so "/work" on a Unix system becomes
        // "/work/Migrations"; calling it twice with the same base gives the same value, not a
        // nested one.
        this.migration_path = migration_path + File.separator + "Migrations";
    }
    private static String getMigrationDirectory() {
        return migration_path;
    }

    /**
     * With this empty default the output directory is the migration directory itself.
     */
    private String productName = "";

    /**
     * Sets the subfolder of the migration directory that writeMigration creates if needed and
     * writes into.
     */
    public void setproductName(String productName) {
        this.productName = productName;
    }

    /**
     * The dependency name must have at least 14 characters with digits at positions 10 to 13. This
     * is parsed before the try, so a short name or non-digit characters surface as
     * StringIndexOutOfBoundsException or NumberFormatException instead of the
     * IllegalStateException below. PridaVex_2 checks the length before calling.
     */
    public void writeMigration(OperationCollection operations, String dependencyName) {
        // create xml file
        //Note this query is a part of string so just use substring
        int dependencyNumber = Integer.parseInt(dependencyName.substring(10, 14)); // extract migration numbers
        //The xml file should be named like "migrations0000.xml" with increasing numeric part e.g. "0000" to "0001" etc.
        String migrationNumberString = Integer.toString(dependencyNumber + 1);
        // Pads to four digits: for "migrations0007" the substring parses to 7, plus one gives "8",
        // and three zeros make "0008". At 9999 the result has five digits, repeat receives -1 and
        // throws IllegalArgumentException before the try.
        String migrationNumber = "0".repeat(4 - migrationNumberString.length()) + migrationNumberString;

        try {
            StringWriter stringWriter = new StringWriter();
            XMLOutputFactory outputFactory = XMLOutputFactory.newInstance();
            // The stream writer emits everything on one line; indentation is added later by the
            // transformer.
            XMLStreamWriter writer = outputFactory.createXMLStreamWriter(stringWriter);

            writer.writeStartDocument("UTF-8", "1.0");
            writer.writeStartElement("MigrationFile");

            //write dependency
            writer.writeStartElement("Dependency");
            writer.writeAttribute("name", dependencyName);
            //end Dependency
            writer.writeEndElement();

            //write operations
            writer.writeStartElement("Operations");
            // Module operations are written with deletes first, then adds, then modifies, each in
            // the insertion order of its LinkedHashMap; empty maps add nothing.
            writeModuleOperations(writer, operations.deleteModuleOperations);
            writeModuleOperations(writer, operations.addModuleOperations);
            writeModuleOperations(writer, operations.modifyModuleOperations);
            // end operations
            writer.writeEndElement();
            // Special sits beside Operations rather than inside it, and it is written as an empty
            // element when there are no AlterFieldToModule operations.
            writer.writeStartElement("Special");
            writeAlterFieldToModuleOperations(writer, operations.alterFieldToModuleOperations);
            writer.writeEndElement();

            //Write seeding section
            writeSeedingSection(writer);
            //end migration
            writer.writeEndElement();
            writer.writeEndDocument();
            // Flushing pushes any buffered output into the StringWriter before its text is read
            // below.
            writer.flush();
            writer.close();
            // 此处关闭了writer，所以XML数据被写入到了stringWriter中

            // 现在我们将stringWriter的内容 transform 转换为格式化的XML
            String rawXml = stringWriter.toString();

            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            // No stylesheet is passed, so this transformer copies the document as it is, changing
            // only the output properties set next.
            Transformer transformer = transformerFactory.newTransformer();
            //设置 "yes" 以保证transformer产生的xml为自动换行格式
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // INDENT alone leaves the indentation width to the implementation; this vendor
            // property key asks for four spaces per level.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");

            // Reading the raw string back in lets the transformer serialise it again with
            // indentation.
            StreamSource xmlSource = new StreamSource(new StringReader(rawXml));

            //需要先创建存放路径，再transform、write xml file
            // 确定文件保存的目录路径
            String directoryPath = getMigrationDirectory()+"/"+productName;

            // 检查目录是否存在，如果不存在则创建
            File directory = new File(directoryPath);
            // mkdirs also creates missing parents, so on a first run both the Migrations folder
            // and the product folder are made.
            if (!directory.exists()) {
                boolean created = directory.mkdirs();
                if (!created) {
                    // Thrown inside the try, so the caller sees it wrapped in the
                    // IllegalStateException below.
                    throw new IOException("Failed to create directory: " + directoryPath);
                }
            }




            // 确定完整的文件路径
            String filePath = directoryPath + "/migrations" + migrationNumber + ".xml";
            // With the default directory, product "shop" and number "0008", this is
            // "src/main/resources/Migrations/shop/migrations0008.xml".
            StreamResult result = new StreamResult(new File(filePath)); // StreamResult既支持用stringWriter保存xml，也支持将传统的xml写到file里

            // This is the only step that touches the disk, so an error raised before it leaves no
            // file behind.
            transformer.transform(xmlSource, result);

        } catch (Exception e) {
            // Any failure from the try is thrown on, so the caller cannot take an unwritten file
            // for written.
            throw new IllegalStateException("Migration could not be written: " + e.getMessage(), e);
        }
    }


    /**
     * Writes one Operation element per module operation, in map order. Every attribute is written
     * before writeFieldOperations, because a stream writer accepts attributes only while the start
     * tag is still open.
     */
    private void writeModuleOperations(XMLStreamWriter writer, LinkedHashMap<String, ModuleOperation> operations) throws XMLStreamException {
        for (ModuleOperation operation : operations.values()) {
            writer.writeStartElement("Operation");
            writer.writeAttribute("name", operation.getModuleName());
            // The three delta kinds also carry their core name; the operation value is add, drop
            // or modify, and an operation matching none of these branches gets only its name
            // attribute.
            if(operation instanceof AddDelta){
                //加一行独特的核心/模块属性设置
                writer.writeAttribute("type", "delta");
                writer.writeAttribute("core", ((AddDelta) operation).getCoreName());
                writer.writeAttribute("operation", "add");
            } else if (operation instanceof DeleteDelta) {
                // 加一行独特的核心/模块属性设置
                writer.writeAttribute("type", "delta");
                writer.writeAttribute("core", ((DeleteDelta) operation).getCoreName());
                writer.writeAttribute("operation", "drop");
            } else if (operation instanceof AddCore){
                writer.writeAttribute("type", "core");
                writer.writeAttribute("operation", "add");
            } else if (operation instanceof DeleteCore){
                writer.writeAttribute("type", "core");
                writer.writeAttribute("operation", "drop");
            } else if (operation instanceof ModifyCoreField) {
                writer.writeAttribute("type", "core");
                writer.writeAttribute("operation", "modify");
            } else if (operation instanceof ModifyDeltaField) {
                // 加一行独特的核心/模块属性设置
                writer.writeAttribute("type", "delta");
                writer.writeAttribute("core", ((ModifyDeltaField) operation).getCoreName());
                writer.writeAttribute("operation", "modify");
            }
            // Field elements become children of this Operation, so this call must follow the last
            // writeAttribute.
            writeFieldOperations(writer, operation);
            writer.writeEndElement();
        }
    }
    /**
     * Each AlterFieldToModule becomes one Operation element with origin and target module and
     * field attributes; only its add-field operations are written as children.
     */
    private void writeAlterFieldToModuleOperations(XMLStreamWriter writer, LinkedHashMap<String, AlterFieldToModule> operations)
            throws XMLStreamException {
        // 遍历所有的 AlterFieldToModule 操作
        for (AlterFieldToModule operation : operations.values()) {
            writer.writeStartElement("Operation");
            writer.writeAttribute("type", "AlterFieldToModule");
            writer.writeAttribute("originModule", operation.originModule);
            writer.writeAttribute("originField", operation.originField);
            writer.writeAttribute("targetModule", operation.targetModule);
            writer.writeAttribute("targetField", operation.targetField);

            // 写AddField操作
            for (AddField addField : operation.addFieldOperations.values()) {
                // Uses the ordinary field writer, so these Field elements carry operation="add"
                // and their nested constraints.
                writeSingularFieldOperation(writer, addField);
            }

            writer.writeEndElement(); // 结束 Operation 元素
        }
    }
    /**
     * Emits a module's field operations grouped as adds, then deletes, then modifies, each in map
     * order.
     */
    private void writeFieldOperations(XMLStreamWriter writer, ModuleOperation operation) throws XMLStreamException {
        for(FieldOperation fieldOperation : operation.addFieldOperations.values()){
            writeSingularFieldOperation(writer, fieldOperation);
        }
        for(FieldOperation fieldOperation : operation.deleteFieldOperations.values()){
            writeSingularFieldOperation(writer, fieldOperation);
        }
        for(FieldOperation fieldOperation : operation.modifyFieldOperations.values()){
            writeSingularFieldOperation(writer, fieldOperation);
        }
    }

    /**
     * Writes one Field element with name and type attributes. The operation attribute is add,
     * delete or modify, and a FieldOperation of any other subtype gets none. Its constraints are
     * nested inside.
     */
    private void writeSingularFieldOperation(XMLStreamWriter writer, FieldOperation fieldOperation)throws XMLStreamException {

        writer.writeStartElement("Field");
        writer.writeAttribute("name", fieldOperation.name);
        writer.writeAttribute("type", fieldOperation.type);
        if(fieldOperation instanceof AddField){
            writer.writeAttribute("operation", "add");
        } else if (fieldOperation instanceof DeleteField) {
            writer.writeAttribute("operation", "delete");
        } else if (fieldOperation instanceof ModifyField) {
            writer.writeAttribute("operation", "modify");
        }
        writeConstraintOperations(writer, fieldOperation);
        writer.writeEndElement();
    }

    /**
     * Each constraint becomes an empty Constraint element. Its name attribute is the kind, pk or
     * fk, not the constraint's own name field, and type is add or delete. Foreign keys also carry
     * their target, and any other ConstraintOperation type yields a Constraint with no attributes.
     */
    private void writeConstraintOperations(XMLStreamWriter writer, FieldOperation operation)throws XMLStreamException{

        for(ConstraintOperation constraintOperation : operation.constraintsMap.values()){
            writer.writeStartElement("Constraint");
            if(constraintOperation instanceof AddPrimaryKey){
                writer.writeAttribute("name", "pk");
                writer.writeAttribute("type", "add");
            } else if (constraintOperation instanceof DeletePrimaryKey) {
                writer.writeAttribute("name", "pk");
                writer.writeAttribute("type", "delete");
            } else if (constraintOperation instanceof AddForeignKey) {
                writer.writeAttribute("name", "fk");
                writer.writeAttribute("type", "add");
                writer.writeAttribute("target", ((AddForeignKey) constraintOperation).target);
            } else if (constraintOperation instanceof DeleteForeignKey) {
                writer.writeAttribute("name", "fk");
                writer.writeAttribute("type", "delete");
                writer.writeAttribute("target", ((DeleteForeignKey) constraintOperation).target);
            }

            writer.writeEndElement();
        }
    }

    /**
     * Writes a Seeding template: explanatory comments plus empty PreOperation and PostOperation
     * elements. A stream error here is caught and printed, not passed to writeMigration, which
     * then carries on with closing the document.
     */
    private void writeSeedingSection(XMLStreamWriter writer) {
        try {
            writer.writeStartElement("Seeding");
            writer.writeComment("This section is used for defining the data seeding used for this migration.");
            // This format note is written into the XML as guidance; nothing here writes Seed
            // elements.
            writer.writeComment("Seeding element format: '<Seed filename=\"nameOfFile.extension\">'");
            writer.writeComment("Note that each file extension has different treatments");
            writer.writeComment("Seeding file should be stored in resources/Seeding");

            writer.writeStartElement("PreOperation");
            writer.writeComment("Pre-Operation is for seeding that will be executed before this migration is applied");
            writer.writeEndElement(); // end PreOperation

            writer.writeStartElement("PostOperation");
            writer.writeComment("Post-Operation is for seeding that will be executed after this migration is applied");
            writer.writeEndElement(); // end PostOperation

            writer.writeEndElement(); // end Seeding
        } catch (XMLStreamException e) {
            e.printStackTrace();
        }
    }
}
