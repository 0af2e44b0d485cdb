/*
 * Immutable pair of notification switches, one for messages and one for updates, built through a
 * Builder; toBuilder copies both flags so one can be changed and a new body built.
 */
package com.mivenix.farosh.services.apirequests;

public class SettingsBody {
    private boolean notifyOfMessages;
    private boolean notifyOfUpdates;

    /**
     * Takes updates before messages, the reverse of the field order; build() passes them in this
     * order, so swapping the arguments here would flip the two settings.
     */
    private SettingsBody(boolean notifyOfUpdates, boolean notifyOfMessages) {
        this.notifyOfUpdates = notifyOfUpdates;
        this.notifyOfMessages = notifyOfMessages;
    }

    public boolean notifyOfUpdates() { return this.notifyOfUpdates; }

    public boolean notifyOfMessages() { return this.notifyOfMessages; }

    public Builder toBuilder() {
        return new Builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private boolean notifyOfMessages;
        private boolean notifyOfUpdates;

        Builder() {}

        Builder(final SettingsBody source) {
            this.notifyOfMessages(source.notifyOfMessages());
            this.notifyOfUpdates(source.notifyOfUpdates());
        }

        public Builder notifyOfMessages(final boolean notifyOfMessages) {
            this.notifyOfMessages = notifyOfMessages;
            return this;
        }

        public Builder notifyOfUpdates(final boolean notifyOfUpdates) {
            this.notifyOfUpdates = notifyOfUpdates;
            return this;
        }

        public SettingsBody build() {
            return new SettingsBody(this.notifyOfUpdates, this.notifyOfMessages);
        }
    }
}
