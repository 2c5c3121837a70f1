/*
 * Empty abstract list base type that adds no members to ListBase.
 */
package collections;

abstract class MutableListBase extends ListBase {
}
