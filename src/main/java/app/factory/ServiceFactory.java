package app.factory;

import binding.InstanceFactory;
import codec.Codec;
import helper.Clock;
import helper.FileHelper;
import storage.Storage;
import supply.InstanceProvider;

/**
 * Creates a {@link Service} from the providers of its dependencies.
 */
public final class ServiceFactory implements InstanceFactory<Service>
{
	private final InstanceProvider<Storage> storageProvider;
	private final InstanceProvider<Storage> configProvider;
	private final InstanceProvider<Codec> codecProvider;
	private final InstanceProvider<FileHelper> fileHelperProvider;
	private final InstanceProvider<Clock> clockProvider;

	public ServiceFactory(InstanceProvider<Storage> storageProvider, InstanceProvider<Storage> configProvider,
			InstanceProvider<Codec> codecProvider, InstanceProvider<FileHelper> fileHelperProvider,
			InstanceProvider<Clock> clockProvider)
	{
		this.storageProvider = storageProvider;
		this.configProvider = configProvider;
		this.codecProvider = codecProvider;
		this.fileHelperProvider = fileHelperProvider;
		this.clockProvider = clockProvider;
	}

	public static ServiceFactory create(InstanceProvider<Storage> storageProvider,
			InstanceProvider<Storage> configProvider, InstanceProvider<Codec> codecProvider,
			InstanceProvider<FileHelper> fileHelperProvider, InstanceProvider<Clock> clockProvider)
	{
		return new ServiceFactory(storageProvider, configProvider, codecProvider, fileHelperProvider, clockProvider);
	}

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
