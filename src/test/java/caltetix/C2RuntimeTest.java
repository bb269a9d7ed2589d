/*
 * Runs real actors in one shared ActorSystem to check the C2 runtime end to end: subscription of
 * bricks to connectors, requests travelling up and notifications down through linked connectors,
 * unsubscription of a stopped component, the empty connector, and actor creation through the Guice
 * module. ProbeImpl stands in for a user component: it reports each handled message and
 * subscription status to a TestKit probe and republishes whatever that probe sends it. Each test
 * drives bricks through their probes and reads results back from probes.
 */
package caltetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import akka.actor.ActorIdentity;
import akka.actor.ActorRef;
import akka.actor.ActorSystem;
import akka.actor.DeadLetter;
import akka.actor.Identify;
import akka.actor.Props;
import akka.testkit.javadsl.TestKit;

import caltetix.c2architecture.ApplicationProviderModule;
import caltetix.c2bricks.c2component.C2Component;
import caltetix.c2bricks.c2component.NotificationHandler;
import caltetix.c2bricks.c2component.RequestHandler;
import caltetix.c2bricks.c2connector.C2Connector;
import caltetix.c2bricks.c2connector.C2EmptyConnector;
import caltetix.c2links.subscription.SubscriptionMessage;
import caltetix.c2links.subscription.UnsubscribeMessage;
import caltetix.c2messages.C2Message;
import caltetix.c2messages.C2Notification;
import caltetix.c2messages.C2Request;
import caltetix.util.BrickType;
import caltetix.util.DomainSource;
import caltetix.util.SubscriptionStatus;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.name.Named;
import com.google.inject.name.Names;

import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class C2RuntimeTest {

    private static ActorSystem system;

    /**
     * Ping is a request, so it is handled in the TOP domain; Pong is a notification, handled in
     * BOTTOM.
     */
    public static class Ping extends C2Request { }
    public static class Pong extends C2Notification { }

    /** The generated shape: the annotated handlers on the direct superclass of the running class. */
    public abstract static class ProbeBase extends C2Component {
        ProbeBase(ActorRef top, ActorRef bottom) { super(top, bottom); }
        /**
         * The overrides in ProbeImpl carry no annotation, so dispatch reaching them depends on
         * these declarations.
         */
        @RequestHandler public abstract void onPing(Ping ping);
        @NotificationHandler public abstract void onPong(Pong pong);
    }

    /** Tells its probe what it handles and the status of each subscription reply; publishes what the probe sends it. */
    public static class ProbeImpl extends ProbeBase {
        private final ActorRef probe;
        public ProbeImpl(ActorRef top, ActorRef bottom, ActorRef probe) { super(top, bottom); this.probe = probe; }
        public void onPing(Ping ping) { probe.tell(ping, self()); }
        public void onPong(Pong pong) { probe.tell(pong, self()); }

        @Override
        public Receive createReceive() {
            // Its own cases are tried before the inherited behaviour through orElse, so
            // subscription replies are relayed to the probe, and only messages whose sender is the
            // probe are republished; a message from any other sender, such as a connector, falls
            // through to super.createReceive().
            return receiveBuilder()
                    .match(SubscriptionMessage.class, m -> probe.tell(m.getSubscriptionStatus(), sender()))
                    .match(C2Message.class, m -> sender().equals(probe), m -> {
                        // Anything that is not a request is cast to a notification; the tests only
                        // send Ping and Pong.
                        if (m instanceof C2Request) publishRequest((C2Request) m); else publishNotification((C2Notification) m);
                    })
                    .build().orElse(super.createReceive());
        }
    }

    /** Declares its own handler, straight on C2Component. */
    public static class Direct extends C2Component {
        private final ActorRef probe;
        /**
         * With a null top this component has a connector only below it, and its handler is
         * annotated on the running class itself rather than on a superclass.
         */
        public Direct(ActorRef bottom, ActorRef probe) { super(null, bottom); this.probe = probe; }
        @RequestHandler public void onPing(Ping ping) { probe.tell(ping, self()); }
    }

    public static class Linked extends C2Connector {
        /**
         * The Above binding is the probe's ref, so the subscription Linked sends upward lands at
         * the module's TestKit.
         */
        @Inject public Linked(@Named("Above") ActorRef above) { super(above); }
    }

    static class TestModule extends ApplicationProviderModule {
        @Override
        protected void configure() {
            // The probe is bound both as TestKit and by its ref as the Above connector, letting
            // the test read Linked's subscription; the Linked actor is made by the provider only
            // when first requested.
            TestKit probe = new TestKit(actorSystem);
            bind(ActorSystem.class).toInstance(actorSystem);
            bind(TestKit.class).toInstance(probe);
            bind(ActorRef.class).annotatedWith(Names.named("Above")).toInstance(probe.getRef());
            bindActor(Linked.class, "Linked");
        }
    }

    @BeforeClass
    public static void setUp() { system = ActorSystem.create(); }

    @AfterClass
    public static void tearDown() { TestKit.shutdownActorSystem(system); }

    /**
     * With no argument the connector is top-most; with one, it subscribes to that connector as the
     * brick above it, as the first test checks.
     */
    private static ActorRef connector(ActorRef... above) {
        return system.actorOf(Props.create(C2Connector.class, () -> new C2Connector(above)));
    }

    /**
     * top or bottom may be null when the component has no connector on that side.
     */
    private static ActorRef component(ActorRef top, ActorRef bottom, TestKit probe) {
        return system.actorOf(Props.create(ProbeImpl.class, () -> new ProbeImpl(top, bottom, probe.getRef())));
    }

    @Test
    public void bricksWireToTheirConnectorsAndASecondSubscriptionIsRefused() {
        TestKit above = new TestKit(system);
        ActorRef connector = connector(above.getRef());
        // Creating a connector below another sends that one a subscription naming the new
        // connector as a CONNECTOR from the TOP domain.
        SubscriptionMessage link = above.expectMsgClass(SubscriptionMessage.class);
        assertEquals(connector, link.getActorRef());
        assertEquals(BrickType.CONNECTOR, link.getType());
        assertEquals(DomainSource.TOP, link.getDomainSource());

        TestKit probe = new TestKit(system);
        component(connector, null, probe);
        // A new component's subscription is acknowledged to it, and ProbeImpl relays the status to
        // its probe.
        probe.expectMsg(SubscriptionStatus.ACK);

        TestKit brick = new TestKit(system);
        connector.tell(new SubscriptionMessage(BrickType.COMPONENT, DomainSource.BOTTOM, brick.getRef()), brick.getRef());
        assertEquals(SubscriptionStatus.ACK, brick.expectMsgClass(SubscriptionMessage.class).getSubscriptionStatus());
        // The same ref subscribing again, now from the other side, is answered with ERR.
        connector.tell(new SubscriptionMessage(BrickType.COMPONENT, DomainSource.TOP, brick.getRef()), brick.getRef());
        assertEquals(SubscriptionStatus.ERR, brick.expectMsgClass(SubscriptionMessage.class).getSubscriptionStatus());
    }

    @Test
    public void requestsGoUpAndNotificationsGoDownThroughLinkedConnectors() {
        ActorRef upper = connector();
        ActorRef lower = connector(upper);
        TestKit top = new TestKit(system), middle = new TestKit(system), bottom = new TestKit(system);
        // topComponent and Direct sit above upper, the middle component between upper and lower,
        // bottomComponent below lower.
        ActorRef topComponent = component(null, upper, top);
        TestKit direct = new TestKit(system);
        // Direct reports no subscription status, so an Identify round trip waits until it has
        // started before the other bricks are created.
        system.actorOf(Props.create(Direct.class, () -> new Direct(upper, direct.getRef()))).tell(new Identify(1), direct.getRef());
        direct.expectMsgClass(ActorIdentity.class);
        component(upper, lower, middle);
        ActorRef bottomComponent = component(lower, null, bottom);
        top.expectMsg(SubscriptionStatus.ACK);
        // The middle component subscribes to two connectors, hence two acknowledgements.
        middle.expectMsg(SubscriptionStatus.ACK);
        middle.expectMsg(SubscriptionStatus.ACK);
        bottom.expectMsg(SubscriptionStatus.ACK);

        Ping ping = new Ping();
        // The probe's message makes bottomComponent publish the Ping, which must reach each
        // component above it through both connectors, including Direct.
        bottomComponent.tell(ping, bottom.getRef());
        middle.expectMsgEquals(ping);
        top.expectMsgEquals(ping);
        direct.expectMsgEquals(ping);

        Pong pong = new Pong();
        // The Pong from the top goes down through both connectors; the publisher must not get it
        // back and bottom must get it exactly once.
        topComponent.tell(pong, top.getRef());
        middle.expectMsgEquals(pong);
        bottom.expectMsgEquals(pong);
        top.expectNoMessage(Duration.ofMillis(200));
        bottom.expectNoMessage(Duration.ofMillis(200));
    }

    @Test
    public void aStoppedComponentIsUnsubscribedAndGetsNothingMore() {
        ActorRef connector = connector();
        TestKit probe = new TestKit(system), deadLetters = new TestKit(system);
        ActorRef component = component(connector, null, probe);
        probe.expectMsg(SubscriptionStatus.ACK);
        // Dead letters are watched because the stopped component cannot receive the reply to its
        // unsubscription; the reply showing up there proves the connector answered.
        system.getEventStream().subscribe(deadLetters.getRef(), DeadLetter.class);

        system.stop(component);
        // fishForMessage skips other dead letters for up to three seconds.
        DeadLetter reply = (DeadLetter) deadLetters.fishForMessage(Duration.ofSeconds(3), "unsubscribe reply",
                m -> ((DeadLetter) m).message() instanceof UnsubscribeMessage);
        assertTrue(((UnsubscribeMessage) reply.message()).isOk());

        Pong pong = new Pong();
        // Once unsubscribed, the connector must not try to deliver to the stopped component, so
        // this Pong must not appear as a dead letter.
        connector.tell(pong, ActorRef.noSender());
        assertFalse(deadLetters.receiveWhile(Duration.ofMillis(300), m -> ((DeadLetter) m).message()).contains(pong));
    }

    @Test
    public void theEmptyConnectorAnswersAndForwardsNothing() {
        ActorRef empty = system.actorOf(Props.create(C2EmptyConnector.class));
        TestKit probe = new TestKit(system);
        // The empty connector must neither acknowledge this component nor the direct subscription,
        // nor forward the Pong; ProbeImpl would relay any of these, so the probe stays silent.
        component(empty, null, probe);
        empty.tell(new SubscriptionMessage(BrickType.COMPONENT, DomainSource.BOTTOM, probe.getRef()), probe.getRef());
        empty.tell(new Pong(), probe.getRef());
        probe.expectNoMessage(Duration.ofMillis(300));
    }

    @Test
    public void theModuleCreatesANamedActorThroughTheInjector() {
        Injector injector = new TestModule().getInjector();
        try {
            // Asking for the named ActorRef runs the provider from bindActor, creating an actor
            // named Linked whose constructor subscribes to the Above ref.
            ActorRef linked = injector.getInstance(Key.get(ActorRef.class, Names.named("Linked")));
            assertEquals("Linked", linked.path().name());
            assertEquals(linked, injector.getInstance(TestKit.class).expectMsgClass(SubscriptionMessage.class).getActorRef());
        } finally {
            // Shut down in finally so that a failed assertion still stops the module's actor
            // system.
            TestKit.shutdownActorSystem(injector.getInstance(ActorSystem.class));
        }
    }
}
