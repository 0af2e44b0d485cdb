/*
 * Holds an integer isDefault value and a list of SummaryEnvelope items, exposed only through
 * getters.
 */
package com.mivenix.farosh.services.apiresponses;

import java.util.List;

public class SummaryMessage {

    private int isDefault;
    private List<SummaryEnvelope> content;

    public int getIsDefault() {
        return isDefault;
    }

    public List<SummaryEnvelope> getContent() {
        return content;
    }
}
