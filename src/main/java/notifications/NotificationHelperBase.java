/*
 * Declares an empty abstract class with no fields, constructors or methods.
 */
package notifications;

public abstract class NotificationHelperBase {
}
