/*
 * Supplies bit 0x1, which the -s mode stores as 1.
 */
package src;

public class ServerValue extends FlagValue {

    public ServerValue() {
        super(0x1);
    }
}
