/*
 * Carries a subscription request between bricks and turns it into its own reply. The build methods
 * change this same object: they flip its domain source between TOP and BOTTOM and move the status
 * from NONE to ACK or ERR.
 */
package caltetix.c2links.subscription;

import akka.actor.ActorRef;

import caltetix.util.BrickType;
import caltetix.util.DomainSource;
import caltetix.util.SubscriptionStatus;

public class SubscriptionMessage {

    private final ActorRef actorRef;
    /**
     * Not final because each build method flips it in place.
     */
    private DomainSource domainSource;
    private final BrickType type;
    private SubscriptionStatus subscriptionStatus;

    public SubscriptionMessage(final BrickType type, final DomainSource domainSource, final ActorRef actorRef) {
        this.type = type;
        this.domainSource = domainSource;
        this.actorRef = actorRef;
        this.subscriptionStatus = SubscriptionStatus.NONE;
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

    public SubscriptionStatus getSubscriptionStatus() {
        return subscriptionStatus;
    }

    /**
     * Returns this instance rather than a copy, so calling a build method twice flips the domain
     * source back, e.g. TOP to BOTTOM and then to TOP again.
     */
    public SubscriptionMessage buildOkResponse() {
        flipDomainSource();
        this.subscriptionStatus = SubscriptionStatus.ACK;
        return this;
    }

    public SubscriptionMessage buildErrResponse() {
        flipDomainSource();
        this.subscriptionStatus = SubscriptionStatus.ERR;
        return this;
    }

    /**
     * Any value other than TOP or BOTTOM is left unchanged.
     */
    private void flipDomainSource() {
        if(domainSource.equals(DomainSource.TOP)) {
            domainSource = DomainSource.BOTTOM;
        } else if (domainSource.equals(DomainSource.BOTTOM)) {
            domainSource = DomainSource.TOP;
        }
    }
}
