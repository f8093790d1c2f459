/*
 * Builds model names by capitalizing the first letter of a base name and adding a prefix: M for
 * cores, P for products and D for additions.
 */
package ModelReader;

public class ModelFormatter {
    /**
     * Only the segment after the last dot is kept: "shop.order" splits into "shop" and "order" and
     * gives "MOrder".
     */
    public static String formatCoreName(String coreBase) {
        String[] parts = coreBase.split("\\.");
        String lastPart = parts[parts.length - 1];
        return "M" + capitalize(lastPart);
    }

    public static String formatProductName(String productBase) {
        return "P" + capitalize(productBase);
    }

    public static String formatAdditionName(String additionName) {
        return "D" + capitalize(additionName);
    }

    private static String capitalize(String s) {
        return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}
