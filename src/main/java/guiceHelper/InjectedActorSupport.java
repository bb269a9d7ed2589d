package guiceHelper;

/**
 * Marks an actor that the injector creates, so that AbstractActorProviderModule can bind it
 * under a name.
 */
public interface InjectedActorSupport {
}
