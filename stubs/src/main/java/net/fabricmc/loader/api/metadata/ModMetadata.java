// Stand-in for Fabric Loader's ModMetadata.
package net.fabricmc.loader.api.metadata;

public interface ModMetadata {
    String getId();
}
