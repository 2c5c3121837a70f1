/*
 * Declares an empty abstract base type with no members or behavior.
 */
package curriculum2;

public abstract class BaseEntity {
}
