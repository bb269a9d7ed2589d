package caltetix.c2bricks.c2connector.bus;

import akka.actor.ActorRef;
import akka.event.japi.LookupEventBus;

import caltetix.c2messages.C2Message;
import caltetix.util.C2MessageTypes;

/**
 * An event bus of one connector side: every message published on it is told to each actor
 * subscribed to its classifier.
 */
abstract class C2ConnectorBus<M extends C2Message> extends LookupEventBus<M, ActorRef, C2MessageTypes> {

    private final C2MessageTypes classifier;

    C2ConnectorBus(C2MessageTypes classifier) {
        this.classifier = classifier;
    }

    @Override
    public C2MessageTypes classify(M message) {
        return classifier;
    }

    @Override
    public void publish(M message, ActorRef subscriber) {
        subscriber.tell(message, ActorRef.noSender());
    }

    @Override
    public int compareSubscribers(ActorRef a, ActorRef b) {
        return a.compareTo(b);
    }

    @Override
    public int mapSize() {
        return C2MessageTypes.values().length;
    }
}
