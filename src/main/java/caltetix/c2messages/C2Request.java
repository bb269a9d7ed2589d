package caltetix.c2messages;

import caltetix.util.DomainSource;

/**
 * A request travels upward: it reaches the components above in their TOP domain, which is where
 * C2Component handles requests.
 */
public abstract class C2Request extends C2Message {

    protected C2Request() {
        super(DomainSource.TOP);
    }
}
