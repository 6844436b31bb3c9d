// Stand-in for Minecraft's ClientPlayerEntity.
package net.minecraft;

public class class_746 {
    public class_634 field_3944;
    private final String name;

    /**
     * Unlike Minecraft's, built from only a network handler and name.
     */
    public class_746(class_634 networkHandler, String name) {
        this.field_3944 = networkHandler;
        this.name = name;
    }

    public class_2561 method_5477() {
        return class_2561.method_30163(name);
    }
}
