package com.epages.mongodb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.epages.commons.guid.GUID;
import com.epages.plugin.PluginHost;
import com.google.inject.AbstractModule;
import com.google.inject.Injector;
import com.google.inject.TypeLiteral;
import com.google.inject.multibindings.Multibinder;
import com.google.inject.name.Names;
import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.mongodb.WriteConcern;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.net.URI;
import java.security.Principal;
import java.util.Currency;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.data.annotation.TypeAlias;
import org.springframework.data.mongodb.core.MongoDataIntegrityViolationException;
import org.springframework.data.mongodb.core.MongoOperations;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.core.support.RepositoryFactorySupport;

public class MongoPluginTest {

    private MongoServer server;
    private Injector injector;

    @Before
    public void start() throws Exception {
	server = new MongoServer(new MemoryBackend());
	System.setProperty(MongoClientConfigImpl.ConfigurationProperty.MONGO_HOSTS.getKey(),
		"localhost:" + server.bind().getPort());
	injector = PluginHost.start(new MongoPlugin(), new AbstractModule() {
	    @Override
	    protected void configure() {
		Multibinder.newSetBinder(binder(), new TypeLiteral<Class<?>>() {
		}, Names.named("MongoEntity")).addBinding().toInstance(Cat.class);
	    }
	});
    }

    @After
    public void stop() throws Exception {
	PluginHost.stop(injector);
	server.shutdownNow();
	System.clearProperty(MongoClientConfigImpl.ConfigurationProperty.MONGO_HOSTS.getKey());
    }

    @Test
    public void savesAndReadsBackConvertedValues() {
	MongoOperations ops = injector.getInstance(MongoOperations.class);
	Order order = new Order();
	order.id = "o1";
	order.uri = URI.create("http://shop.example/o1");
	order.guid = new GUID("4B5C-11E4");
	order.owner = () -> "alice";
	order.currency = Currency.getInstance("EUR");
	order.created = new DateTime(2026, 12, 11, 10, 30, DateTimeZone.UTC);
	ops.save(order);

	Order read = ops.findById("o1", Order.class);
	assertEquals(order.uri, read.uri);
	assertEquals("4B5C-11E4", read.guid.getValue());
	assertEquals("alice", read.owner.getName());
	assertEquals(order.currency, read.currency);
	assertEquals(order.created, read.created);
    }

    @Test
    public void readsRegisteredTypeAliasAsItsClass() {
	MongoOperations ops = injector.getInstance(MongoOperations.class);
	ops.getCollection("animal").insert(new BasicDBObject("_id", "c1").append("_class", "cat").append("name", "Tom"));

	Animal animal = ops.findById("c1", Animal.class);
	assertTrue(animal instanceof Cat);
	assertEquals("Tom", animal.name);
    }

    @Test
    public void repositoryFactoryMakesWorkingRepositories() {
	PersonRepository persons = injector.getInstance(RepositoryFactorySupport.class).getRepository(PersonRepository.class);
	persons.save(new Person("p1", "Ann"));
	persons.save(new Person("p2", "Bob"));

	assertEquals(2, persons.count());
	List<Person> found = persons.findByName("Bob");
	assertEquals(1, found.size());
	assertEquals("p2", found.get(0).id);
    }

    @Test(expected = MongoDataIntegrityViolationException.class)
    public void insertingDuplicateIdThrows() {
	MongoTemplate ops = (MongoTemplate) injector.getInstance(MongoOperations.class);
	// unacknowledged, so that only the template's write-result checking reports the error
	ops.setWriteConcern(WriteConcern.UNACKNOWLEDGED);
	ops.insert(new Person("p1", "Ann"));
	ops.insert(new Person("p1", "Ann"));
    }

    @Test(expected = IllegalStateException.class)
    public void stoppingThePlatformClosesTheClient() throws Exception {
	MongoOperations ops = injector.getInstance(MongoOperations.class);
	PluginHost.stop(injector);
	ops.findById("p1", Person.class);
    }

    @Test
    public void collectionBuilderCreatesCollectionWithIndexes() {
	MongoDBCollectionBuilder builder = injector.getInstance(MongoDBCollectionBuilder.class).setName("sessions")
		.addIndex("user").addIndexUnique("token").addIndexTTL("lastAccess");
	DBCollection sessions = builder.build();
	findIndex(sessions, "user");
	assertEquals(Boolean.TRUE, findIndex(sessions, "token").get("unique"));
	assertEquals(3600, ((Number) findIndex(sessions, "lastAccess").get("expireAfterSeconds")).intValue());

	sessions.insert(new BasicDBObject("_id", "s1"));
	assertEquals(1, builder.build().count());

	DBCollection logs = injector.getInstance(MongoDBCollectionBuilder.class).setName("logs")
		.addIndexTTL("created", 60).addIndexTTL("expires", 0).build();
	assertEquals(60, ((Number) findIndex(logs, "created").get("expireAfterSeconds")).intValue());
	assertEquals(0, ((Number) findIndex(logs, "expires").get("expireAfterSeconds")).intValue());

	try {
	    injector.getInstance(MongoDBCollectionBuilder.class).build();
	    fail();
	} catch (IllegalArgumentException expected) {
	}
    }

    private static DBObject findIndex(DBCollection collection, String field) {
	for (DBObject index : collection.getIndexInfo()) {
	    if (((DBObject) index.get("key")).containsField(field)) {
		return index;
	    }
	}
	throw new AssertionError("no index on " + field);
    }

    static class Order {
	String id;
	URI uri;
	GUID guid;
	Principal owner;
	Currency currency;
	DateTime created;
    }

    static class Animal {
	String id;
	String name;
    }

    @TypeAlias("cat")
    static class Cat extends Animal {
    }

    static class Person {
	String id;
	String name;

	Person(String id, String name) {
	    this.id = id;
	    this.name = name;
	}
    }

    interface PersonRepository extends CrudRepository<Person, String> {
	List<Person> findByName(String name);
    }
}
