package caltetix.c2bricks.c2component;

import akka.actor.AbstractActor;
import akka.actor.ActorRef;
import akka.actor.Scheduler;
import akka.event.Logging;
import akka.event.LoggingAdapter;

import caltetix.c2links.subscription.SubscriptionMessage;
import caltetix.c2links.subscription.UnsubscribeMessage;
import caltetix.c2messages.C2Notification;
import caltetix.c2messages.C2Request;
import caltetix.util.BrickType;
import caltetix.util.DomainSource;
import caltetix.util.SubscriptionStatus;

import guiceHelper.InjectedActorSupport;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * Implementation of an architecture component.
 * 
 * Components cannot send direct messages to each other. They can
 * only send notifications using their bottom connector,
 * and requests using their top connector.
 * 
 */
public abstract class C2Component extends AbstractActor implements InjectedActorSupport {

    private final ActorRef connectorTopDomain;
    private final ActorRef connectorBottomDomain;
    /**
     * Field initializers run before the constructor body, so the logger is ready for the
     * subscription calls in the constructor.
     */
    protected final LoggingAdapter log = Logging.getLogger(getContext().getSystem(), this);
    protected final Scheduler scheduler;

    public C2Component(ActorRef connectorTopDomain, ActorRef connectorBottomDomain){
        this.connectorTopDomain		= connectorTopDomain;
        this.connectorBottomDomain 	= connectorBottomDomain;
        // Either connector may be null; only the non-null ones are subscribed to. Replies arrive
        // later as SubscriptionMessages and are handled by checkForSuccess.
        subscribeToConnectors();
        scheduler = getContext().getSystem().getScheduler();
        log.debug("Created Component " + self().path().name());
    }

    /**
     * Sends subscription messages to all connectors above.
     * (Either the top one, the bottom one or both.)
     */
    private void subscribeToConnectors(){
        if (connectorTopDomain != null) {
            log.debug("Subscribing to top connector: " + connectorTopDomain.path().name());
            // TOP tells the connector above that this component sits below it, so the connector
            // subscribes it to its bottom bus for notifications.
            connectorTopDomain.tell(new SubscriptionMessage(BrickType.COMPONENT,DomainSource.TOP, self()), self());
        }
        if (connectorBottomDomain != null) {
            log.debug("Subscribing to bottom connector: " + connectorBottomDomain.path().name());
            // BOTTOM tells the connector below that this component sits above it, so the connector
            // subscribes it to its top bus for requests.
            connectorBottomDomain.tell(new SubscriptionMessage(BrickType.COMPONENT,DomainSource.BOTTOM, self()), self());
        }
    }
    
    @Override
    public void aroundPostStop() {
        log.debug("Component shutting down, unsubscribing from connector(s)");
        // Unsubscribes from each connector that was subscribed to in the constructor; null
        // connectors are skipped as they were then.
        if (connectorTopDomain != null) {
	        connectorTopDomain.tell(
	        		new UnsubscribeMessage(BrickType.COMPONENT,DomainSource.TOP, self()), 
	        								self());
        }
        if (connectorBottomDomain != null) {
        	connectorBottomDomain.tell(
	        		new UnsubscribeMessage(BrickType.COMPONENT,DomainSource.BOTTOM, self()), 
	        								self());
        }
    }
    
    /**
     * Calls the handler method for each request/notification according to the
     * message type.
     */
    @Override
    public Receive createReceive() {
        return receiveBuilder()
                .match(SubscriptionMessage.class,
                                message -> checkForSuccess(message))
                .match(C2Request.class,
                                (request) -> {
                                    // Requests are handled only when their domain source is TOP
                                    // and notifications only when it is BOTTOM; anything else is
                                    // dropped without a log entry.
                                    if (request.getDomainSource().equals(DomainSource.TOP))
                                        invokeRequestHandlers(request);
                                })
                .match(C2Notification.class,
                                (notification) -> {
                                    if (notification.getDomainSource().equals(DomainSource.BOTTOM))
                                        invokeNotificationHandlers(notification);
                                })
                .build();
    }

    private void checkForSuccess(SubscriptionMessage message) {
        // Any status other than ACK counts as a failure.
        if (message.getSubscriptionStatus().equals(SubscriptionStatus.ACK))
            log.debug("Successfully wired to connector " + sender().path().name());
        else
            log.warning("Wiring to connector " + sender().path().name() + " failed!");
    }

    /**
     * Uses Reflection API to find and invoke the appropriate handler
     * for the received request.
     * 
     * @param request The received request.
     */
    private void invokeRequestHandlers(C2Request request){
    	
        log.debug("Invoking request handler for message " + request);
        // Methods declared on the direct superclass of the runtime class are searched, or on the
        // runtime class itself when it extends C2Component directly. Other classes in the
        // hierarchy are never searched.
        Method[] methods = (this.getClass().getSuperclass() == C2Component.class ? this.getClass()
                : this.getClass().getSuperclass()).getDeclaredMethods();

        // Every matching handler is invoked, not just the first. Reflection gives no fixed order,
        // so handlers must not depend on running in sequence.
        for(Method method : methods){
            /* If method is a handler */
            if (method.isAnnotationPresent(RequestHandler.class)) {

                try {
                    /* If method parameter matches the message class */
                    if(Arrays.asList(method.getParameterTypes()).contains(request.getClass())) {
                        log.debug("Found suitable handler, invoking " + request);
                        // A handler that throws is logged as an error. The actor keeps running
                        // and the remaining handlers are still tried.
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
    	
        log.debug("Invoking notification handler for message " + notification);
        // Same lookup rule as for requests, and the notification's class must equal a parameter
        // type exactly.
        Method[] methods = (this.getClass().getSuperclass() == C2Component.class ? this.getClass()
                : this.getClass().getSuperclass()).getDeclaredMethods();
        for(Method method : methods){
            /* If method is a handler */
            if (method.isAnnotationPresent(NotificationHandler.class)) {
                try {
                    /* If method parameter matches the message class */
                    if(Arrays.asList(method.getParameterTypes()).contains(notification.getClass())) {
                        log.debug("Found suitable handler, invoking " + notification);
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
     * (in this case, publish it on the bottom domain connector) 
     * and sends the notification message to the appropriate connector.
     * 
     * @param notification The notification to publish.
     */
    public void publishNotification(C2Notification notification) {
        // A component with no bottom connector drops its notifications without a log entry.
        if (connectorBottomDomain != null) {
            log.debug("Publishing notification " + notification);
            connectorBottomDomain.tell(notification, getSelf());
        }
    }
    
    /**
     * Makes an appropriate call according to the request type
     * (in this case, publish it on the top domain connector) 
     * and sends the request message to the appropriate connector.
     * 
     * @param request The request to publish.
     */
    public void publishRequest(C2Request request) {
        // A component with no top connector drops its requests without a log entry.
        if (connectorTopDomain != null) {
            log.debug("Publishing request " + request);
            connectorTopDomain.tell(request, getSelf());
        }
    }
}
