/*
 * Holds the domain a message is handled in, fixed when it is built; C2Request passes TOP and
 * C2Notification BOTTOM.
 */
package caltetix.c2messages;

import caltetix.util.DomainSource;

/**
 * A message that bricks exchange through connectors.
 */
public abstract class C2Message {

    private final DomainSource domainSource;

    protected C2Message(DomainSource domainSource) {
        this.domainSource = domainSource;
    }

    public DomainSource getDomainSource() {
        return domainSource;
    }
}
