package caltetix.c2bricks.c2connector;

import akka.actor.AbstractActor;

/**
 * Implementation of an architecture empty connector.
 *
 * An empty connector is one that does not respond to
 * any requests/notification messages.
 *
 */
public class C2EmptyConnector extends C2Connector{

    public C2EmptyConnector(){
        // No connectors are passed, so this connector links to nothing above. It still adds itself
        // to both subscriber lists.
        super();
    }

    /**
     * This connector does not respond to any messages.
     * @return Receive
     */
    @Override
    public AbstractActor.Receive createReceive() {
        // All messages, including subscriptions, are swallowed. Bricks subscribing here never
        // receive an ACK or an error reply.
        return receiveBuilder()
                .matchAny( (msg) -> {})
                .build();
    }
}
