/*
 * Declares an abstract type with no members of its own.
 */
package app.course;

public abstract class CourseItem {
}
