package com.epages.mongodb;

import static org.junit.Assert.assertEquals;

import com.mongodb.MongoClientURI;

import org.apache.commons.configuration.BaseConfiguration;
import org.apache.commons.configuration.DataConfiguration;
import org.junit.Test;

public class MongoClientConfigImplTest {

    @Test
    public void uriHasSingleHostTwiceAndNoEmptyCredentialsOrOptions() {
	BaseConfiguration config = new BaseConfiguration();
	config.setProperty("Mongo.hosts", "db1:27017");
	config.setProperty("Mongo.databaseName", "shop");
	config.setProperty("Mongo.username", "");
	config.setProperty("Mongo.options", "");

	assertEquals("mongodb://db1:27017,db1:27017/shop",
		new MongoClientConfigImpl(new DataConfiguration(config)).getURI().getURI());
    }

    @Test
    public void uriKeepsSeveralHostsWithCredentialsAndOptions() {
	BaseConfiguration config = new BaseConfiguration();
	config.setProperty("Mongo.hosts", "db1:27017,db2:27018");
	config.setProperty("Mongo.databaseName", "shop");
	config.setProperty("Mongo.username", "ann");
	config.setProperty("Mongo.password", "secret");
	config.setProperty("Mongo.options", "w=1");

	assertEquals("mongodb://ann:secret@db1:27017,db2:27018/shop?w=1",
		new MongoClientConfigImpl(new DataConfiguration(config)).getURI().getURI());
    }

    @Test
    public void uriKeepsReservedCharactersOfCredentials() {
	BaseConfiguration config = new BaseConfiguration();
	config.setProperty("Mongo.hosts", "db1:27017");
	config.setProperty("Mongo.databaseName", "shop");
	config.setProperty("Mongo.username", "ann@shop");
	config.setProperty("Mongo.password", "se:c/r@t");

	MongoClientURI uri = new MongoClientConfigImpl(new DataConfiguration(config)).getURI();
	assertEquals("ann@shop", uri.getUsername());
	assertEquals("se:c/r@t", new String(uri.getPassword()));
	assertEquals("[db1:27017, db1:27017]", uri.getHosts().toString());
    }
}
