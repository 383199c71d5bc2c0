/*
 * Declares an empty abstract base class that holds no state or methods.
 */
package app.effect;

public abstract class AbstractListBase {

}
