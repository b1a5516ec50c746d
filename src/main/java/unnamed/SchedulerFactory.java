/*
 * Builds Scheduler objects for dependency injection from five javax.inject Providers. get pulls
 * one value from each provider and passes them to newInstance, which constructs a new Scheduler on
 * every call. create is a static way to build the factory, and newInstance lets callers that
 * already hold the dependencies skip the providers.
 */
package unnamed;

import javax.inject.Provider;

public final class SchedulerFactory implements Factory<Scheduler> {
    /**
     * ioProvider and mainProvider have the same type, so only their position tells them apart;
     * swapping them in the constructor or in create still compiles.
     */
    private final Provider<Dispatcher> ioProvider;

    private final Provider<Dispatcher> mainProvider;

    private final Provider<Repository> repositoryProvider;

    private final Provider<Clock> clockProvider;

    private final Provider<Preferences> preferencesProvider;

    public SchedulerFactory(
            Provider<Dispatcher> ioProvider,
            Provider<Dispatcher> mainProvider,
            Provider<Repository> repositoryProvider,
            Provider<Clock> clockProvider,
            Provider<Preferences> preferencesProvider) {
        this.ioProvider = ioProvider;
        this.mainProvider = mainProvider;
        this.repositoryProvider = repositoryProvider;
        this.clockProvider = clockProvider;
        this.preferencesProvider = preferencesProvider;
    }

    @Override
    public Scheduler get() {
        // Each call asks every provider again, so whether dependencies are shared between
        // Schedulers depends on the providers themselves.
        return newInstance(
                ioProvider.get(),
                mainProvider.get(),
                repositoryProvider.get(),
                clockProvider.get(),
                preferencesProvider.get());
    }

    public static SchedulerFactory create(
            Provider<Dispatcher> ioProvider,
            Provider<Dispatcher> mainProvider,
            Provider<Repository> repositoryProvider,
            Provider<Clock> clockProvider,
            Provider<Preferences> preferencesProvider) {
        return new SchedulerFactory(
                ioProvider,
                mainProvider,
                repositoryProvider,
                clockProvider,
                preferencesProvider);
    }

    public static Scheduler newInstance(
            Dispatcher io,
            Dispatcher main,
            Repository repository,
            Clock clock,
            Preferences preferences) {
        // The argument order must match the Scheduler constructor: io dispatcher, main dispatcher,
        // repository, clock, preferences.
        return new Scheduler(io, main, repository, clock, preferences);
    }
}
