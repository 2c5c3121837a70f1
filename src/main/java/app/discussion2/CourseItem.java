/*
 * Declares an empty abstract type with no fields or methods.
 */
package app.discussion2;

public abstract class CourseItem {
}
