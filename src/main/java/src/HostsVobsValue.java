/*
 * Supplies bit 0x10, which the -hvo mode stores as 16.
 */
package src;

public class HostsVobsValue extends FlagValue {

    public HostsVobsValue() {
        super(0x10);
    }
}
