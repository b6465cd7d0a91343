/*
 * Keeps two Storage instances (one named storage, one named config), a Codec, a FileHelper and a
 * Clock. Each is set once by the constructor and is final after that.
 */
package app.factory;

import codec.Codec;
import helper.Clock;
import helper.FileHelper;
import storage.Storage;

/**
 * Holds the parts ServiceFactory builds it from.
 */
public class Service {
    private final Storage storage;
    private final Storage config;
    private final Codec codec;
    private final FileHelper fileHelper;
    private final Clock clock;

    public Service(Storage storage, Storage config, Codec codec, FileHelper fileHelper, Clock clock) {
        this.storage = storage;
        this.config = config;
        this.codec = codec;
        this.fileHelper = fileHelper;
        this.clock = clock;
    }
}
