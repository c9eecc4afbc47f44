package cz.solmetro.sfa.entities;

/**
 * What the colour of a customer's point on the map tells.
 */
public enum MapColorIndicates {
    TYPE
}
