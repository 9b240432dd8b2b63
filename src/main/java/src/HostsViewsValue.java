/*
 * Supplies bit 0x8, which the -hvi mode stores as 8.
 */
package src;

public class HostsViewsValue extends FlagValue {

    public HostsViewsValue() {
        super(0x8);
    }
}
