/*
 * Holds two strings, an owned end's name and a related class's name, set only by the constructor
 * and returned unchanged by the getters.
 */
package TalraTix;

public class AssociationInfo {
    private String ownedEndName; // Nombre del extremo propio
    private String relatedClassName; // Nombre de la clase relacionada

    public AssociationInfo(String ownedEndName, String relatedClassName) {
        this.ownedEndName = ownedEndName;
        this.relatedClassName = relatedClassName;
    }

    public String getOwnedEndName() {
        return ownedEndName;
    }

    public String getRelatedClassName() {
        return relatedClassName;
    }
}
