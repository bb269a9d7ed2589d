package caltetix.c2bricks.c2connector;

import akka.actor.AbstractActor;
import akka.actor.ActorRef;
import akka.event.Logging;
import akka.event.LoggingAdapter;
import akka.japi.pf.ReceiveBuilder;

import caltetix.c2bricks.c2component.NotificationHandler;
import caltetix.c2bricks.c2component.RequestHandler;
import caltetix.c2bricks.c2connector.bus.C2BottomConnectorBus;
import caltetix.c2bricks.c2connector.bus.C2TopConnectorBus;
import caltetix.c2links.subscription.SubscriptionMessage;
import caltetix.c2links.subscription.UnsubscribeMessage;
import caltetix.c2messages.C2Message;
import caltetix.c2messages.C2Notification;
import caltetix.c2messages.C2Request;
import caltetix.util.BrickType;
import caltetix.util.C2MessageTypes;
import caltetix.util.DomainSource;
import caltetix.util.SubscriptionStatus;

import guiceHelper.InjectedActorSupport;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Implementation of an architecture connector.
 * 
 * The C2 connector implements a transmission mechanism,
 * providing delivery of messages to all subscribed architecture
 * bricks.
 * 
 */
public class C2Connector extends AbstractActor implements InjectedActorSupport {

    protected final LoggingAdapter log = Logging.getLogger(getContext().getSystem(), this);

    private final C2TopConnectorBus topDomainBus;
    private final C2BottomConnectorBus bottomDomainBus;

    /* All actors subscribed to this brick */
    private final List<ActorRef> subscribersTopDomain;
    private final List<ActorRef> subscribersBottomDomain;

    /**
     * With no arguments this connector has nothing above it and sends no link messages.
     */
    public C2Connector(ActorRef... topConnectors) {

        topDomainBus            = new C2TopConnectorBus();
        bottomDomainBus         = new C2BottomConnectorBus();
        subscribersTopDomain    = new CopyOnWriteArrayList<>();
        subscribersBottomDomain = new CopyOnWriteArrayList<>();

        initConnector();
        linkToConnectorsAbove(topConnectors);
    }

    /**
     * Add self as subscriber.
     */
    private void initConnector() {
        // Self is in both lists, so the ACK this connector gets back from a connector above
        // carries a known ref. It then takes the "linked" branch of handleSubscriptionMessage
        // instead of being subscribed again.
        subscribersTopDomain.add(getSelf());
        subscribersBottomDomain.add(getSelf());
        log.debug("Created Connector " + getSelf().path().name());
    }

    /**
     * Subscribes this connector to Top bus of the connectors above.
     * Automatically sends a SubscriptionMessage to each one of
     * them.
     * 
     * @param topConnectors Set of Connectors to link with.
     */
    private void linkToConnectorsAbove(ActorRef[] topConnectors) {
        for (ActorRef connector: topConnectors) {
            log.debug("Linking to connector above " + connector);
            // The connector above goes into the top list and top bus, so requests published here
            // travel upward to it.
            subscribersTopDomain.add(connector);
            topDomainBus.subscribe(connector, C2MessageTypes.REQUEST);

            // TOP with BrickType.CONNECTOR makes the connector above put this one on its bottom
            // bus for notifications (see linkConnector).
            connector.tell(
                    new SubscriptionMessage(BrickType.CONNECTOR,DomainSource.TOP,self()),
                    self());
        }
    }
    
    /**
     * 
     * Implements how this brick responds to messages. 
     * 
     */
    @Override
    public Receive createReceive() {
        return ReceiveBuilder.create()
                .match(SubscriptionMessage.class,
                        (message) -> handleSubscriptionMessage(message))
                .match(UnsubscribeMessage.class,
                        message -> handleUnsubscribeMessage(message))
                .match(C2Message.class,
                		(msg) -> {
                            log.debug("Received message: " + msg);
                            handleC2Message(msg);
                		})
                .build();
    }

    /**
     * Checks if the sender can subscribe and adds it to the
     * appropriate list if so. Sends a response accordingly.
     * 
     * @param message Subscription message to be used.
     */
    private void handleSubscriptionMessage(SubscriptionMessage message) {

        // A ref already in either list is rejected. A brick known on one side therefore cannot
        // also subscribe on the other side of the same connector.
        if (!(subscribersBottomDomain.contains(message.getActorRef())
                || subscribersTopDomain.contains(message.getActorRef()))) {
            log.debug("Received subscription message from " + sender().path().name());
            addSubscriber(message);

        } else if (message.getType().equals(BrickType.CONNECTOR)
                && message.getSubscriptionStatus().equals(SubscriptionStatus.ACK)) {
            log.debug("Successfully linked brick to top connector " + sender().path().name());

        } else {
            log.warning("Received message from known brick: " + sender().path().name());
            sender().tell(message.buildErrResponse(),self());
        }
    }

    /**
     * Calls the appropriate subscribe method depending on 
     * the actor's current status (Connector or Component).
     * 
     * @param message Subscription message to be used.
     */
    private void addSubscriber(SubscriptionMessage message) {
        if (message.getType().equals(BrickType.COMPONENT)) {
            subscribeComponent(message);
        } else if (message.getType().equals(BrickType.CONNECTOR)) {
            linkConnector(message);
        }
    }

    /**
     * Subscribes the component to the appropriate bus.
     * Sends a response message to the subscriber.
     * 
     * @param message Subscription message to be used.
     */
    private void subscribeComponent(SubscriptionMessage message) {
        log.debug("Subscribing component");
        boolean success = false;

        // TOP comes from a brick below this connector, so it gets notifications on the bottom bus.
        // BOTTOM comes from a brick above, so it gets requests on the top bus.
        if (message.getDomainSource().equals(DomainSource.TOP)) {
            subscribersBottomDomain.add(message.getActorRef());
            success = bottomDomainBus.subscribe(message.getActorRef(), C2MessageTypes.NOTIFICATION);
            log.debug("Subscribed brick on bottom connector " + getSender().path().name());

        } else if (message.getDomainSource().equals(DomainSource.BOTTOM)) {
            subscribersTopDomain.add(message.getActorRef());
            success = topDomainBus.subscribe(message.getActorRef(), C2MessageTypes.REQUEST);
            log.debug("Subscribed brick on top connector " + getSender().path().name());
        }
        // The reply reflects what the bus's subscribe call returned, not only that the brick was
        // added to the list.
        sendSubscriptionResponse(message, success);
    }

    /**
     * Subscribes the connector to the Bottom bus.
     * Sends a response message to the subscriber.
     * 
     * @param message Subscription message to be used.
     */
    private void linkConnector(SubscriptionMessage message) {
    	
        log.debug("Subscribing connector");

        // Only a fresh (NONE) link from below is accepted. Anything else is dropped with no reply,
        // so the sender gets neither an ACK nor an error.
        if (message.getDomainSource().equals(DomainSource.TOP) &&
                message.getSubscriptionStatus().equals(SubscriptionStatus.NONE)) {
        	
            subscribersBottomDomain.add(message.getActorRef());
            bottomDomainBus.subscribe(message.getActorRef(), C2MessageTypes.NOTIFICATION);
            sender().tell(message.buildOkResponse(),self());

            log.debug("Subscribed connector to bottom bus " + getSender().path().name());
        }
    }
    
    /**
     * Sends a response to the sender, depending whether the subscription
     * was a success or not.
     * 
     * @param message Subscription message to be used.
     * @param success Subscription result.
     */
    private void sendSubscriptionResponse(SubscriptionMessage message, boolean success) {
    	
        if (success) {
        	sender().tell(message.buildOkResponse(),self());
        } else {
        	sender().tell(message.buildErrResponse(),self());
        }
    }
    
    /**
     * Receives an unsubscribe message and forwards the request
     * accordingly.
     * 
     * @param message Unsubscribe message to be processed.
     */
    public void handleUnsubscribeMessage(UnsubscribeMessage message) {
        ActorRef brick = message.getActorRef();
        boolean success = false;

        // The top list is checked first. A ref found there is removed only from the top side, and
        // the bottom side is left untouched.
        if (subscribersTopDomain.contains(brick)) {
            subscribersTopDomain.remove(brick);
            topDomainBus.unsubscribe(brick);
            success = true;

        } else if (subscribersBottomDomain.contains(brick)) {
            subscribersBottomDomain.remove(brick);
            bottomDomainBus.unsubscribe(brick);
            success = true;

        } else 	{
            log.debug("Component was not subscribed");
        }

        /* Send response */
        if (success) {
            sender().tell(message.buildOkResponse(),self());
        } else {
            sender().tell(message.buildErrResponse(),self());
        }
    }
    
    /**
     * Makes an appropriate call according to the message type
     * (request or notification).
     * 
     * @param msg Message to be processed.
     */
    private void handleC2Message(C2Message msg) {
        if (msg instanceof C2Request) {
            log.debug("Publishing request " + msg + " on top bus");
            // The message goes onto the bus before this connector's own handlers run.
            topDomainBus.publish((C2Request) msg);
            invokeRequestHandlers((C2Request) msg);

        } else if (msg instanceof C2Notification) {
            log.debug("Publishing notification " + msg + " on bottom bus");
            bottomDomainBus.publish((C2Notification) msg);
            invokeNotificationHandlers((C2Notification) msg);
        }
    }

    /**
     * Uses Reflection API to find and invoke the appropriate handler
     * for the received request.
     * 
     * @param request The received request.
     */
    private void invokeRequestHandlers(C2Request request){
        log.debug("Invoking request handlers for message " + request);
        // Unlike C2Component, this always searches methods declared on the runtime class itself.
        // Handlers inherited from a superclass are not found.
        Method[] methods = this.getClass().getDeclaredMethods();
        for (Method method : methods) {
            if (method.isAnnotationPresent(RequestHandler.class)) {
                try {
                    // Exact class match: every handler whose parameter types include the request's
                    // exact class is invoked. Exceptions are logged as errors.
                    if(Arrays.asList(method.getParameterTypes()).contains(request.getClass())) {
                        log.debug("Invoking method for request " + request);
                        method.invoke(this, request);
                    }
                } catch (IllegalAccessException | InvocationTargetException e) {
                    log.error(e, "Handler " + method.getName() + " failed for " + request);
                }
            }
        }
    }

    /**
     * Uses Reflection API to find and invoke the appropriate handler
     * for the received notification.
     * 
     * @param notification The received notification.
     */
    private void invokeNotificationHandlers(C2Notification notification){
        log.debug("Invoking notification handlers for message " + notification);
        Method[] methods = this.getClass().getDeclaredMethods();
        for (Method method : methods) {
            if (method.isAnnotationPresent(NotificationHandler.class)) {
                try {
                    // Same rule as for requests: exact class match, every match is invoked, and
                    // exceptions are logged as errors.
                    if(Arrays.asList(method.getParameterTypes()).contains(notification.getClass())) {
                        log.debug("Invoking method for notification " + notification);
                        method.invoke(this, notification);
                    }
                } catch (IllegalAccessException | InvocationTargetException e) {
                    log.error(e, "Handler " + method.getName() + " failed for " + notification);
                }
            }
        }
    }

    /**
     * Makes an appropriate call according to the notification type
     * (in this case, publish it on the bottom domain bus).
     * 
     * @param notification The notification to publish.
     */
    public void publishNotification(C2Notification notification) {
        if (bottomDomainBus != null) {
            log.debug("Publishing notification " + notification);
            bottomDomainBus.publish(notification);
        }
    }

    /**
     * Makes an appropriate call according to the request type
     * (in this case, publish it on the top domain bus).
     * 
     * @param request The request to publish.
     */
    public void publishRequest(C2Request request) {
        if (topDomainBus != null) {
            log.debug("Publishing request " + request);
            topDomainBus.publish(request);
        }
    }
}
