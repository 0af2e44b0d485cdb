/*
 * One page of Cooperation entries; total counts all of them, so it can exceed list.size().
 */
package com.mivenix.farosh.models;

import java.util.List;

/**
 * One page of collaborators and the total count.
 */
public class CooperationMessage {
    private List<Cooperation> list;
    private int total;

    public List<Cooperation> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }
}
