/*
 * Empty abstract type with no members, usable only as a common supertype.
 */
package app.settings;

abstract public class SettingsOption {}
