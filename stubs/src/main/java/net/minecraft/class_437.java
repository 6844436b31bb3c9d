// Stand-in for Minecraft's Screen.
package net.minecraft;

public class class_437 {
    public class_310 field_22787;

    public class_437(class_2561 title) {
    }
}
