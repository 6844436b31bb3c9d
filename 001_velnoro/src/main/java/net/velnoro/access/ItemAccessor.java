package net.velnoro.access;

public interface ItemAccessor {
    void setExtraItem();
    boolean hasExtraItem();
}
