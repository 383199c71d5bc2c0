/*
 * Declares an abstract type with no fields, methods or constructors of its own.
 */
package app.assets;

public abstract class AbstractMarker {
}
