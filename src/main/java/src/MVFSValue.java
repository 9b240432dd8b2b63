/*
 * Supplies bit 0x4, which the -mv mode stores as 4.
 */
package src;

public class MVFSValue extends FlagValue {

    public MVFSValue() {
        super(0x4);
    }
}
