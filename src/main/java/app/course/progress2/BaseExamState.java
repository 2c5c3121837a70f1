/*
 * Declares an empty abstract base type with no fields or methods.
 */
package app.course.progress2;

public abstract class BaseExamState {
}
