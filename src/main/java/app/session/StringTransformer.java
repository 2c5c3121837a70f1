/*
 * Declares one operation that turns a string into another string.
 */
package app.session;

public interface StringTransformer {
    String transform(String str);
}
