package TalraTix;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * All parsing happens in the constructor. Any failure is thrown on as an IllegalStateException.
 */
public class UMLPackageReader {

    private Map<String, Element> packageMap;
    private Map<String, String> typeMap;
    private Map<String, List<ClassInfo>> packageClassMap;

    public UMLPackageReader(String filePath) {
        packageMap = new HashMap<>();
        typeMap = new HashMap<>();
        packageClassMap = new HashMap<>();

        try {
            File inputFile = new File(filePath);
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // No resolver entidades externas ni DTDs externos
            dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            dbFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            dbFactory.setXIncludeAware(false);
            dbFactory.setExpandEntityReferences(false);
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(inputFile);
            doc.getDocumentElement().normalize();

            // Obtener todos los elementos que representan paquetes y clases
            NodeList nodeList = doc.getElementsByTagName("packagedElement");

            // Mapear paquetes y clases
            for (int i = 0; i < nodeList.getLength(); i++) {
                Element element = (Element) nodeList.item(i);
                String type = element.getAttribute("xmi:type");
                // Models count as packages too. The key is xmi:id, so packages with the same name
                // are still kept apart here.
                if ("uml:Package".equals(type) || "uml:Model".equals(type)) {
                    packageMap.put(element.getAttribute("xmi:id"), element);
                }
                // Mapear tipos por su ID
                if (element.hasAttribute("name")) {
                    // Every named packagedElement goes in, not only classes. This lets non-class
                    // type ids fall back to their name later.
                    typeMap.put(element.getAttribute("xmi:id"), element.getAttribute("name"));
                }
            }

            // Asignar las clases a los paquetes correspondientes
            for (String packageId : packageMap.keySet()) {
                Element pkgElement = packageMap.get(packageId);
                String pkgName = pkgElement.getAttribute("name");  // Aquí seguimos usando el valor original
                List<ClassInfo> classes = new ArrayList<>();

                // This search finds all descendants. A class inside a nested package is therefore
                // listed in the inner package, the outer one and the model, each time as a
                // separate ClassInfo.
                NodeList packagedElements = pkgElement.getElementsByTagName("packagedElement");
                for (int j = 0; j < packagedElements.getLength(); j++) {
                    Element childElement = (Element) packagedElements.item(j);
                    if ("uml:Class".equals(childElement.getAttribute("xmi:type"))) {
                        String classId = childElement.getAttribute("xmi:id");
                        String className = childElement.getAttribute("name");

                        // Crear ClassInfo y agregarlo a la lista de clases del paquete
                        ClassInfo classInfo = new ClassInfo(classId, className);
                        classes.add(classInfo);

                        // Mapear el nombre de la clase para usarlo después
                        typeMap.put(classId, className);
                    }
                }

                // Keyed by name, so a later package with the same name replaces the earlier list.
                // A package without a name attribute is stored under the empty string.
                packageClassMap.put(pkgName, classes);  // Aquí guardamos usando el valor original
            }

            // Extraer las propiedades de las clases
            Map<ClassInfo, List<Element>> classPropertiesElementMap = new HashMap<>();

            // Recorrer los paquetes y clases para extraer propiedades
            for (List<ClassInfo> classList : packageClassMap.values()) {
                for (ClassInfo classInfo : classList) {
                    Element classElement = findClassElementById(classInfo.getId(), doc);
                    if (classElement != null) {
                        // This finds every ownedAttribute below the class; only the class's own,
                        // not those of nested classes, are kept.
                        NodeList properties = classElement.getElementsByTagName("ownedAttribute");
                        List<Element> propertyElements = new ArrayList<>();
                        for (int k = 0; k < properties.getLength(); k++) {
                            Element propertyElement = (Element) properties.item(k);
                            if ("uml:Property".equals(propertyElement.getAttribute("xmi:type")) && propertyElement.getParentNode() == classElement) {
                                String propertyName = propertyElement.getAttribute("name");
                                // A placeholder is added for each kept element so that position i
                                // in propertyElements matches position i in getProperties(). The
                                // passes below depend on that alignment.
                                classInfo.addProperty(propertyName, "Unknown"); // Inicialmente sin tipo
                                propertyElements.add(propertyElement); // Guardar el elemento para resolver el tipo después
                            }
                        }
                        classPropertiesElementMap.put(classInfo, propertyElements);
                    }
                }
            }

            // Segundo paso: resolver los tipos de todas las propiedades
            for (Map.Entry<ClassInfo, List<Element>> entry : classPropertiesElementMap.entrySet()) {
                ClassInfo classInfo = entry.getKey();
                List<Element> propertyElements = entry.getValue();

                for (int i = 0; i < propertyElements.size(); i++) {
                    Element propertyElement = propertyElements.get(i);
                    String type = resolveAttributeType(propertyElement);
                    classInfo.getProperties().get(i).setType(type);
                }
            }

            // Tercer paso: cambiar nombre y tipo de atributos que terminan en 'impl'
            for (Map.Entry<ClassInfo, List<Element>> entry : classPropertiesElementMap.entrySet()) {
                ClassInfo classInfo = entry.getKey();
                List<Element> propertyElements = entry.getValue();

                for (int i = 0; i < propertyElements.size(); i++) {
                    Element propertyElement = propertyElements.get(i);
                    String propertyName = propertyElement.getAttribute("name");

                    // The suffix check is case-sensitive. For example, "Clienteimpl" becomes name
                    // "Cliente_ClienteId" and type "Cliente", which overrides the type from the
                    // second pass.
                    if (propertyName.endsWith("impl")) {
                        // Safe because endsWith guarantees a length of at least 4. A name of
                        // exactly "impl" gives name "_Id" and an empty type.
                        String newName = propertyName.substring(0, propertyName.length() - 4); // Eliminar "impl"

                        // Actualizar el nombre y el tipo de la propiedad
                        PropertyInfo propertyInfo = classInfo.getProperties().get(i);
                        propertyInfo.setName(newName+"_"+ newName+"Id");  // Cambiar nombre
                        propertyInfo.setType(newName); // Cambiar tipo: el tipo es el mismo que el nombre modificado
                    }
                }
            }

        } catch (Exception e) {
            // A reader left empty or partly filled would pass for a model without those classes.
            throw new IllegalStateException("UML file " + filePath + " could not be read: " + e.getMessage(), e);
        }
    }

    /**
     * Linear scan on every call. It returns the first class with that id, or null.
     */
    private Element findClassElementById(String classId, Document doc) {
        NodeList nodeList = doc.getElementsByTagName("packagedElement");
        for (int i = 0; i < nodeList.getLength(); i++) {
            Element element = (Element) nodeList.item(i);
            if ("uml:Class".equals(element.getAttribute("xmi:type")) && classId.equals(element.getAttribute("xmi:id"))) {
                return element;
            }
        }
        return null;
    }

    /**
     * Only a package whose list holds exactly one class maps back to it. Because the lists include
     * nested classes, most classes end up with "Unknown".
     */
    public String getPackageForClassId(String classId) {
        for (Map.Entry<String, List<ClassInfo>> entry : packageClassMap.entrySet()) {
            String pkgName = entry.getKey();
            List<ClassInfo> classes = entry.getValue();

            if (classes.size() == 1 && classes.get(0).getId().equals(classId)) {
                return pkgName;
            }
        }
        return "Unknown"; // Si no se encuentra un paquete con un solo ID de clase
    }

    // Método para resolver el tipo de un atributo utilizando el mapeo de tipos
    private String resolveAttributeType(Element propertyElement) {
        String type = "Unknown";

        // Verificar si hay un atributo "type" en el XML
        if (propertyElement.hasAttribute("type")) {
            String typeIdRef = propertyElement.getAttribute("type");

            // Buscar la clase a la que se refiere el atributo por su ID
            for (List<ClassInfo> classList : packageClassMap.values()) {
                for (ClassInfo classInfo : classList) {
                    if (classInfo.getId().equals(typeIdRef)) {
                        // El tipo es la clase del paquete correspondiente
                        String packageName = getPackageForClassId(classInfo.getId());
                        // A class that shares its package is named by its class name, below.
                        if (!packageName.equals("Unknown")) {
                            return formatPackageName(packageName);
                        }
                    }
                }
            }
            // Data types, and classes that share their package, resolve to their declared name.
            return typeMap.getOrDefault(typeIdRef, "Unknown");
        }

        // Buscar el tipo en la estructura interna si no está en el atributo "type"
        NodeList typeNodeList = propertyElement.getElementsByTagName("type");
        if (typeNodeList.getLength() > 0) {
            Element typeElement = (Element) typeNodeList.item(0);

            // Verificar si existe el atributo "type" en el tag <type>
            if (typeElement.hasAttribute("type")) {
                String typeIdRef = typeElement.getAttribute("type");

                // Buscar la clase a la que se refiere el atributo por su ID
                for (List<ClassInfo> classList : packageClassMap.values()) {
                    for (ClassInfo classInfo : classList) {
                        if (classInfo.getId().equals(typeIdRef)) {
                            // El tipo es el nombre de la clase del paquete correspondiente
                            String packageName = getPackageForClassId(classInfo.getId());
                            // A class that shares its package is named by its class name, below.
                            if (!packageName.equals("Unknown")) {
                                return formatPackageName(packageName);
                            }
                        }
                    }
                }
                return typeMap.getOrDefault(typeIdRef, "Unknown");
            } else if (typeElement.hasAttribute("href")) {
                String typeHref = typeElement.getAttribute("href");
                // For example, "lib.uml#Integer" gives "Integer". An href without '#' is returned
                // whole.
                int hashIndex = typeHref.lastIndexOf("#");
                if (hashIndex != -1) {
                    return typeHref.substring(hashIndex + 1); // Obtener el nombre de la clase desde el href
                }
                return typeHref;
            } else if (typeElement.hasAttribute("xmi:type")) {
                return typeElement.getAttribute("xmi:type"); // Obtener el tipo XMI
            }
        }
        return type;
    }

    // Método para quitar la primera letra si es 'M' o 'D' y pasar el resto a minúsculas
    public static String formatPackageName(String packageName) {
        // Null and empty values are returned unchanged. For example, "MCliente" becomes "cliente",
        // "DPedido" becomes "pedido", and "Ventas" becomes "ventas".
        if (packageName != null && !packageName.isEmpty()) {
            char firstChar = packageName.charAt(0);
            if (firstChar == 'M' || firstChar == 'D') {
                // Quitar la primera letra
                packageName = packageName.substring(1);
            }
            packageName = packageName.toLowerCase();  // Convertir todo a minúsculas
        }
        return packageName;
    }

    public Set<String> getAllPackages() {
        // This is the map's live key view, not a copy.
        return packageClassMap.keySet();
    }

    public List<ClassInfo> getClassesInPackage(String packageName) {
        // An unknown name gets a new empty list that is not stored.
        return packageClassMap.getOrDefault(packageName, new ArrayList<>());
    }

    /**
     * Returns the first match in map iteration order. A class listed under several packages may
     * come from any of them.
     */
    public ClassInfo getClassByName(String className) {
        for (List<ClassInfo> classList : packageClassMap.values()) {
            for (ClassInfo classInfo : classList) {
                if (classInfo.getName().equals(className)) {
                    return classInfo;
                }
            }
        }
        return null; // Clase no encontrada
    }

    // Método para obtener una propiedad específica de una clase
    public PropertyInfo getPropertyFromClass(String className, String propertyName) {
        ClassInfo classInfo = getClassByName(className);
        if (classInfo != null) {
            for (PropertyInfo prop : classInfo.getProperties()) {
                // Renamed "impl" properties match only by their new name, not the original one.
                if (prop.getName().equals(propertyName)) {
                    return prop;
                }
            }
        }
        return null; // Propiedad no encontrada
    }

    // Método para obtener todas las propiedades de un paquete completo
    public List<PropertyInfo> getPropertiesFromPackage(String packageName) {
        List<PropertyInfo> allProperties = new ArrayList<>();

        // Obtener todas las clases dentro del paquete
        List<ClassInfo> classesInPackage = getClassesInPackage(packageName);

        // Recorrer todas las clases del paquete y recolectar sus propiedades
        for (ClassInfo classInfo : classesInPackage) {
            allProperties.addAll(classInfo.getProperties());
        }
        // Side effect: the list is printed to standard output on every call.
        System.out.print(allProperties);
        // Devolver todas las propiedades recolectadas
        return allProperties;
    }

}
