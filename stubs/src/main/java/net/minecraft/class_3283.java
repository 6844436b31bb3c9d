// Stand-in for Minecraft's ResourcePackManager: vanilla and each entry of the game folder's resourcepacks/.
package net.minecraft;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class class_3283 {
    public Collection<String> method_29206() {
        List<String> names = new ArrayList<>(List.of("vanilla"));
        String[] files = new File("resourcepacks").list();
        if (files != null) {
            Arrays.sort(files);
            for (String file : files) {
                names.add("file/" + file);
            }
        }
        return names;
    }
}
