/*
 * Supplies a name without needing any context or arguments.
 */
package cz.solmetro.amber.entities;

public interface INameProvider {
    String getName();
}
