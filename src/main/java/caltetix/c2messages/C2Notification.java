package caltetix.c2messages;

import caltetix.util.DomainSource;

/**
 * A notification travels downward: it reaches the components below in their BOTTOM domain, which
 * is where C2Component handles notifications.
 */
public abstract class C2Notification extends C2Message {

    protected C2Notification() {
        super(DomainSource.BOTTOM);
    }
}
