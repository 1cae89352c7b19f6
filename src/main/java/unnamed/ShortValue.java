/*
 * Mutable holder for one short; the constructor overwrites the default of 1.
 */
package unnamed;

public final class ShortValue {
    short value = 1;

    public ShortValue(short s)
    {
        value = s;
    }
}
