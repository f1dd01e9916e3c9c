package com.epages.mongodb;

import static org.junit.Assert.assertEquals;

import com.epages.plugin.PluginHost;
import com.google.inject.Injector;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.data.mongodb.core.MongoOperations;

public class MongoPluginTest {

    private MongoServer server;
    private Injector injector;

    @Before
    public void start() throws Exception {
	server = new MongoServer(new MemoryBackend());
	InetSocketAddress address = server.bind();
	System.setProperty(MongoClientConfigImpl.ConfigurationProperty.MONGO_HOSTS.getKey(), "localhost:" + address.getPort());
	injector = PluginHost.start(new MongoPlugin());
    }

    @After
    public void stop() throws Exception {
	PluginHost.stop(injector);
	server.shutdownNow();
	System.clearProperty(MongoClientConfigImpl.ConfigurationProperty.MONGO_HOSTS.getKey());
    }

    @Test
    public void savesAndReadsBackThroughMongoOperations() {
	MongoOperations ops = injector.getInstance(MongoOperations.class);
	Item item = new Item();
	item.id = "1";
	item.name = "first";
	ops.save(item);
	assertEquals("first", ops.findById("1", Item.class).name);
    }

    static class Item {
	String id;
	String name;
    }
}
