/*
 * A final subclass with no members that supplies the EMPTY instance of EmptyBase.
 */
package lanrania;

public final class EmptyImpl extends EmptyBase {
}
