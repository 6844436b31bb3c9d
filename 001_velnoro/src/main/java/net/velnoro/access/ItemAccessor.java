/*
 * Declares the per-player answered flag that ItemStackMixin stores and that EventModMain and
 * RenderMixin read.
 */
package net.velnoro.access;

public interface ItemAccessor {
    void markChecked();
    boolean isUnchecked();
}
