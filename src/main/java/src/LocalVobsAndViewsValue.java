/*
 * Supplies bit 0x20, which the -lvv mode stores as 32.
 */
package src;

public class LocalVobsAndViewsValue extends FlagValue {

    public LocalVobsAndViewsValue() {
        super(0x20);
    }
}
