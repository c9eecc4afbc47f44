package cz.solmetro.amber.utils;

/**
 * Helpers for hierarchy paths such as "/5/12/", which hold the indexes of a row and its ancestors.
 */
public final class HierarchyUtils {

    private HierarchyUtils() {
    }

    /**
     * The number of indexes in the path: "/5/" is level 1, "/5/12/" level 2, a null path level 0.
     */
    public static int getLevelFromHierarchyPath(String hierarchyPath) {
        int level = 0;
        if (hierarchyPath != null) {
            for (String part : hierarchyPath.split("/")) {
                if (!part.isEmpty()) {
                    level++;
                }
            }
        }
        return level;
    }
}
