/*
 * Declares an empty class with no fields or methods.
 */
package directa.common;

public class HelloWorld {
}
