/*
 * Supplies Spring Data repository factories backed by the injected MongoOperations, which
 * MongoPlugin binds to RepositoryFactorySupport. Each get() builds a new MongoRepositoryFactory,
 * and all of them share the one operations instance.
 */
package com.epages.mongodb;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.data.mongodb.core.MongoOperations;
import org.springframework.data.mongodb.repository.support.MongoRepositoryFactory;
import org.springframework.data.repository.core.support.RepositoryFactorySupport;

final class MongoRepositoryFactoryProvider implements Provider<RepositoryFactorySupport> {

    private final MongoOperations mongoOperations;

    @Inject
    public MongoRepositoryFactoryProvider(MongoOperations mongoOperations) {
	this.mongoOperations = mongoOperations;
    }

    @Override
    public RepositoryFactorySupport get() {
	return new MongoRepositoryFactory(mongoOperations);
    }
}
