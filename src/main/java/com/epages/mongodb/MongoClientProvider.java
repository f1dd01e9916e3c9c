/*
 * Opens one MongoClient from the configured URI during construction and keeps it with the
 * configured database name, which MongoDbFactoryProvider reads. A connection failure surfaces as
 * CannotGetMongoDbConnectionException while the provider is being built. When a coordinator
 * LifeCycle is bound, the provider registers itself as a listener of it, and doStop closes the
 * client's connection pool.
 */
package com.epages.mongodb;

import com.epages.commons.lifecycle.Coordinator;
import com.epages.commons.lifecycle.EPJLifeCycle;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientURI;
import com.mongodb.MongoException;

import java.net.UnknownHostException;

import javax.inject.Inject;

import org.eclipse.jetty.util.component.LifeCycle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.mongodb.CannotGetMongoDbConnectionException;

final class MongoClientProvider extends EPJLifeCycle {

    private static final Logger log = LoggerFactory.getLogger(MongoClientProvider.class);

    private final String databaseName;
    private final MongoClient mongo;

    @Inject
    public MongoClientProvider(MongoClientConfig config) {
	databaseName = config.getDatabaseName();
	mongo = getMongoClient(config.getURI());
	log.info("MongoDB open connection(s)");
	log.info("MongoDB address: {}", mongo.getAllAddress());
	log.info("MongoDB options: {}", mongo.getMongoClientOptions());
    }

    @com.google.inject.Inject(optional = true)
    public void registerLifeCycle(@Coordinator LifeCycle lifeCycleManager) {
	lifeCycleManager.addLifeCycleListener(this);
    }

    @Override
    protected void doStop() {
	mongo.close();
	log.info("closed connection pool to MongoDB");
    }

    private MongoClient getMongoClient(MongoClientURI uri) {
	try {
	    // the full URI may carry credentials, so only the hosts are logged
	    log.info("MongoDB URI hosts: {}", uri.getHosts());
	    return new MongoClient(uri);
	} catch (UnknownHostException e) {
	    throw new CannotGetMongoDbConnectionException("cannot find MongoDB", e);
	} catch (MongoException e) {
	    throw new CannotGetMongoDbConnectionException("cannot find MongoDB", e);
	}
    }

    /**
     * Returns the client created in the constructor; after doStop this is the closed client.
     */
    public MongoClient get() {
	return mongo;
    }

    public String getDatabaseName() {
	return databaseName;
    }

}
