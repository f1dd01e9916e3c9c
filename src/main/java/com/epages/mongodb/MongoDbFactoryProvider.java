/*
 * Wraps the shared MongoClient and the configured database name in a SimpleMongoDbFactory. get()
 * builds a new factory on every call, but each one uses the same client.
 */
package com.epages.mongodb;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.data.mongodb.MongoDbFactory;
import org.springframework.data.mongodb.core.SimpleMongoDbFactory;

final class MongoDbFactoryProvider implements Provider<MongoDbFactory> {

    private final MongoClientProvider mongoClientProvider;

    @Inject
    public MongoDbFactoryProvider(MongoClientProvider mongoClientProvider) {
	this.mongoClientProvider = mongoClientProvider;
    }

    @Override
    public MongoDbFactory get() {
	return new SimpleMongoDbFactory(mongoClientProvider.get(), mongoClientProvider.getDatabaseName());
    }
}
