/*
 * Holds one shared EmptyImpl instance, exposed as EmptyBase.EMPTY.
 */
package lanrania;

public abstract class EmptyBase {

    public static final EmptyBase EMPTY = new EmptyImpl();

}
