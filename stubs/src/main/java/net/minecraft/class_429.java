// Stand-in for Minecraft's OptionsScreen.
package net.minecraft;

public class class_429 extends class_437 {
    private final class_437 field_2501;
    private final class_315 field_2502;

    public class_429(class_437 parent, class_315 settings) {
        super(class_2561.method_30163("Options"));
        this.field_2501 = parent;
        this.field_2502 = settings;
    }

    /** Run when the player comes back from the resource pack screen. */
    public void refreshResourcePacks(class_3283 resourcePackManager) {
    }
}
