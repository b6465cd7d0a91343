/*
 * Dagger factory that builds a Service from five injected dependencies. Each get() asks every
 * provider for a value and passes the values to the Service constructor. Whether two services
 * share a dependency therefore depends on how each provider is scoped.
 */
package app.factory;

import codec.Codec;
import dagger.internal.Factory;
import helper.Clock;
import helper.FileHelper;
import javax.inject.Provider;
import storage.Storage;

/**
 * Creates a {@link Service} from the providers of its dependencies.
 */
public final class ServiceFactory implements Factory<Service>
{
	private final Provider<Storage> storageProvider;
	/**
	 * Same type as storageProvider, so the two are told apart only by argument position; swapping
	 * them in create() or the constructor still compiles but gives the Service the wrong storage.
	 */
	private final Provider<Storage> configProvider;
	private final Provider<Codec> codecProvider;
	private final Provider<FileHelper> fileHelperProvider;
	private final Provider<Clock> clockProvider;

	public ServiceFactory(Provider<Storage> storageProvider, Provider<Storage> configProvider,
			Provider<Codec> codecProvider, Provider<FileHelper> fileHelperProvider,
			Provider<Clock> clockProvider)
	{
		this.storageProvider = storageProvider;
		this.configProvider = configProvider;
		this.codecProvider = codecProvider;
		this.fileHelperProvider = fileHelperProvider;
		this.clockProvider = clockProvider;
	}

	public static ServiceFactory create(Provider<Storage> storageProvider,
			Provider<Storage> configProvider, Provider<Codec> codecProvider,
			Provider<FileHelper> fileHelperProvider, Provider<Clock> clockProvider)
	{
		return new ServiceFactory(storageProvider, configProvider, codecProvider, fileHelperProvider, clockProvider);
	}

	/**
	 * Builds a Service from values already at hand; get() also goes through here.
	 */
	public static Service createService(Storage storage, Storage config, Codec codec, FileHelper fileHelper,
			Clock clock)
	{
		return new Service(storage, config, codec, fileHelper, clock);
	}

	@Override
	public Service get()
	{
		return createService(this.storageProvider.get(), this.configProvider.get(), this.codecProvider.get(),
				this.fileHelperProvider.get(), this.clockProvider.get());
	}
}
