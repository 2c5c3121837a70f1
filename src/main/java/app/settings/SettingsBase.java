/*
 * Empty abstract base type with no members of its own.
 */
package app.settings;

abstract public class SettingsBase {
}
