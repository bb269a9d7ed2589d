/*
 * Carries an unsubscribe request with its brick type, domain source and actor ref. The reply
 * reuses the same object, and only the success flag changes.
 */
package caltetix.c2links.subscription;

import akka.actor.ActorRef;

import caltetix.util.BrickType;
import caltetix.util.DomainSource;

public class UnsubscribeMessage {

    private final ActorRef actorRef;
    private final DomainSource domainSource;
    private final BrickType type;
    private boolean success;

    public UnsubscribeMessage(BrickType type, DomainSource domainSource, ActorRef actorRef) {
        this.type = type;
        this.domainSource = domainSource;
        this.actorRef = actorRef;
        this.success = false;
    }

    public DomainSource getDomainSource() {
        return domainSource;
    }

    public BrickType getType() {
        return type;
    }

    public ActorRef getActorRef() {
        return actorRef;
    }

    public boolean isOk() {
        return success;
    }

    public UnsubscribeMessage buildOkResponse() {
        this.success = true;
        return this;
    }

    /**
     * Leaves success as the constructor or an earlier buildOkResponse set it; unlike
     * SubscriptionMessage, no domain source is flipped.
     */
    public UnsubscribeMessage buildErrResponse() {
        return this;
    }

}
