package src;

/**
 * One feature's bits in the InstallConfiguration registry value.
 */
public abstract class FlagValue {

    private final long flags;

    protected FlagValue(long flags) {
        this.flags = flags;
    }

    public long ModifyValue(long value) {
        return value | flags;
    }

    public long RemoveValue(long value) {
        return value & ~flags;
    }
}
