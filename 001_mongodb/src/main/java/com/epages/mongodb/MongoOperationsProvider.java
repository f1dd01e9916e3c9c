package com.epages.mongodb;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.data.mongodb.MongoDbFactory;
import org.springframework.data.mongodb.core.MongoOperations;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.convert.MappingMongoConverter;

final class MongoOperationsProvider implements Provider<MongoOperations> {
    private final MongoTemplate mongoTemplate;

    @Inject
    public MongoOperationsProvider(MongoDbFactory factory, MappingMongoConverter mappingMongoConverter) {
	mongoTemplate = new MongoTemplate(factory, mappingMongoConverter);
    }

    @Inject
    public void setWriteResultChecking(MongoClientConfig config) {
	mongoTemplate.setWriteResultChecking(config.getWriteResultChecking());
    }

    @Override
    public MongoOperations get() {
	return mongoTemplate;
    }
}
