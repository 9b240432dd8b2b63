/*
 * Supplies bit 0x40, which the -ws mode stores as 64.
 */
package src;

public class WebServerValue extends FlagValue {

    public WebServerValue() {
        super(0x40);
    }
}
