package guiceHelper;

import akka.actor.Actor;
import akka.actor.ActorRef;
import akka.actor.ActorSystem;
import akka.actor.Props;

import com.google.inject.AbstractModule;
import com.google.inject.Injector;
import com.google.inject.Provider;
import com.google.inject.binder.ScopedBindingBuilder;
import com.google.inject.name.Names;

/**
 * A Guice module that binds actors under names. The subclass binds the ActorSystem and assigns
 * the injector.
 */
public abstract class AbstractActorProviderModule extends AbstractModule {

    protected Injector injector;

    public Injector getInjector() {
        return injector;
    }

    /**
     * Binds {@code @Named(name) ActorRef} to a new actor named {@code name} in the bound ActorSystem;
     * the actor instance is asked of the injector inside actorOf, as Akka requires.
     */
    protected <T extends Actor & InjectedActorSupport> ScopedBindingBuilder bindActor(Class<T> actorClass, String name) {
        Provider<ActorSystem> actorSystem = getProvider(ActorSystem.class);
        return bind(ActorRef.class).annotatedWith(Names.named(name)).toProvider(() ->
                actorSystem.get().actorOf(Props.create(actorClass, () -> injector.getInstance(actorClass)), name));
    }
}
