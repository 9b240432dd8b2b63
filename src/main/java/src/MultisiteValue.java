/*
 * Supplies bit 0x2, which the -mu mode stores as 2.
 */
package src;

public class MultisiteValue extends FlagValue {

    public MultisiteValue() {
        super(0x2);
    }
}
