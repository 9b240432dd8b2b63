/*
 * Supplies bits 0x101, the Server bit 0x1 plus bit 0x100.
 */
package src;

public class CQShippingServerValue extends FlagValue {

    public CQShippingServerValue() {
        super(0x101);
    }
}
