package cz.solmetro.sfa.filters;

/**
 * Which areas' activities are listed.
 */
public enum ActivityAreaMode {
    ALL
}
