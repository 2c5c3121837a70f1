/*
 * Declares an empty abstract base type with no members or behaviour of its own.
 */
package onboarding2;

public abstract class ItemBase {

}
