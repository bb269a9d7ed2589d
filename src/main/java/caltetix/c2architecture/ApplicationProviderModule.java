package caltetix.c2architecture;

import akka.actor.ActorSystem;

import com.google.inject.Guice;

import guiceHelper.AbstractActorProviderModule;

/**
 * Creates the actor system and the Guice injector.
 *
 */
public class ApplicationProviderModule extends AbstractActorProviderModule {

    /**
     * The field initializer runs before the constructor body, so the actor system already exists
     * when the shutdown hook below captures it.
     */
    protected final ActorSystem actorSystem = ActorSystem.create();

    /**
     * Instansiates the injector (Guice) to be later use to
     * instantiate bricks and controllers
     */
    public ApplicationProviderModule() {
        // Terminates the actor system when the JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(actorSystem::terminate));
        injector = Guice.createInjector(this);
    }
}
