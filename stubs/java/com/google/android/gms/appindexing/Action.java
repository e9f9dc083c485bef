// Stand-in for Google Play services App Indexing (not served by any registry): an action on a
// Thing; equal actions end what start began.
package com.google.android.gms.appindexing;

import java.util.Objects;

public class Action {
    public static final String TYPE_VIEW = "http://schema.org/ViewAction";
    public static final String STATUS_TYPE_COMPLETED = "http://schema.org/CompletedActionStatus";

    final String type, status;
    final Thing object;

    Action(String type, Thing object, String status) {
        this.type = type;
        this.object = object;
        this.status = status;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Action)) return false;
        Action a = (Action) o;
        return Objects.equals(type, a.type) && Objects.equals(status, a.status)
                && object != null && a.object != null && Objects.equals(object.name, a.object.name);
    }

    @Override
    public int hashCode() { return Objects.hash(type, status); }

    public static class Builder {
        private final String type;
        private Thing object;
        private String status;

        public Builder(String type) { this.type = type; }

        public Builder setObject(Thing object) { this.object = object; return this; }

        public Builder setActionStatus(String status) { this.status = status; return this; }

        public Action build() { return new Action(type, object, status); }
    }
}
