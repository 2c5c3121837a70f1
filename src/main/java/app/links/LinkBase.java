/*
 * An empty abstract base type in this package, with no members.
 */
package app.links;

abstract public class LinkBase
{
}
