/*
 * Empty abstract base type; ReportViewModel types its extras live data with it.
 */
package app.member.dashboard;

public abstract class AbstractRecord {
}
