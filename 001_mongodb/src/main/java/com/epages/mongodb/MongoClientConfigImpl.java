package com.epages.mongodb;

import com.google.common.base.Strings;
import com.mongodb.MongoClientURI;

import javax.inject.Inject;

import org.apache.commons.configuration.DataConfiguration;
import org.apache.commons.lang.StringUtils;
import org.springframework.data.mongodb.core.WriteResultChecking;

final class MongoClientConfigImpl implements MongoClientConfig {

    static final String MONGO_USERNAME = "Mongo.username";
    static final String MONGO_PASSWORD = "Mongo.password";
    static final String MONGO_HOSTS = "Mongo.hosts";
    static final String MONGO_DATABASENAME = "Mongo.databaseName";
    static final String MONGO_OPTIONS = "Mongo.options";
    static final String MONGO_WRITE_RESULT_CHECKING = "Mongo.writeResultChecking";
    static final String MONGO_EXPIRE_AFTER_SECONDS = "Mongo.expireAfterSeconds";

    private final DataConfiguration config;

    @Inject
    public MongoClientConfigImpl(DataConfiguration config) {
	this.config = config;
    }

    @Override
    public MongoClientURI getURI() {
	final StringBuilder uri = new StringBuilder();
	uri.append("mongodb://");
	if (credentialsExist()) {
	    uri.append(getUsername()).append(":").append(getPassword()).append("@");
	}
	uri.append(getHosts());
	uri.append("/").append(getDatabaseName());
	if (!Strings.isNullOrEmpty(getOptions())) {
	    uri.append("?").append(getOptions());
	}
	return new MongoClientURI(uri.toString());
    }

    boolean credentialsExist() {
	return !Strings.isNullOrEmpty(getUsername());
    }

    @Override
    public String getDatabaseName() {
	return config.getString(MONGO_DATABASENAME);
    }
    
    @Override
    public int getExpireAfterSeconds() {
	return config.getInt(MONGO_EXPIRE_AFTER_SECONDS);
    }

    @Override
    public String getHosts() {
	return StringUtils.join(config.getStringArray(MONGO_HOSTS), ",");
    }

    @Override
    public String getUsername() {
	return config.getString(MONGO_USERNAME);
    }

    @Override
    public String getPassword() {
	return config.getString(MONGO_PASSWORD);
    }

    @Override
    public String getOptions() {
	return config.getString(MONGO_OPTIONS);
    }

    @Override
    public WriteResultChecking getWriteResultChecking() {
	return (WriteResultChecking) config.get(WriteResultChecking.class, MONGO_WRITE_RESULT_CHECKING);
    }

}
