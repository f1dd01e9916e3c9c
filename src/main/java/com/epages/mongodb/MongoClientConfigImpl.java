package com.epages.mongodb;

import com.epages.configuration.IConfigurationProperty;
import com.google.common.base.Strings;
import com.mongodb.MongoClientURI;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.inject.Inject;

import org.apache.commons.configuration.DataConfiguration;
import org.apache.commons.lang.StringUtils;
import org.springframework.data.mongodb.core.WriteResultChecking;

final class MongoClientConfigImpl implements MongoClientConfig {
	private final DataConfiguration config;

	/**
	 * Maps each setting to its configuration key; every key shares the Mongo. prefix.
	 */
	public static enum ConfigurationProperty implements IConfigurationProperty {
		MONGO_USERNAME("Mongo.username"), MONGO_PASSWORD("Mongo.password"),
		MONGO_HOSTS("Mongo.hosts"), MONGO_DATABASENAME("Mongo.databaseName"),
		MONGO_OPTIONS("Mongo.options"),
		MONGO_WRITE_RESULT_CHECKING("Mongo.writeResultChecking"),
		MONGO_EXPIRE_AFTER_SECONDS("Mongo.expireAfterSeconds");

		private final String key;

		private ConfigurationProperty(String key) {
			this.key = key;
		}

		@Override
		public String getKey() {
			return key;
		}
	}

	@Inject
	public MongoClientConfigImpl(DataConfiguration config) {
		this.config = config;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.epages.mongodb.MongoClientConfig#getURI()
	 */
	@Override
	public MongoClientURI getURI() {
		StringBuilder builder = new StringBuilder();
		builder.append("mongodb://");
		// Credentials are URL-encoded as UTF-8 so characters such as @ or : cannot break the URI,
		// and a space becomes +; with no username, neither the user part nor the @ is written.
		if (credentialsExist()) {
			builder.append(URLEncoder.encode(getUsername(), StandardCharsets.UTF_8)).append(":")
					.append(URLEncoder.encode(getPassword(), StandardCharsets.UTF_8)).append("@");
		}
		builder.append(getHosts());
		builder.append("/").append(getDatabaseName());
		if (!Strings.isNullOrEmpty(getOptions())) {
			builder.append("?").append(getOptions());
		}
		return new MongoClientURI(builder.toString());
	}

	/**
	 * Only the username is checked, so a password set without a username is left out of the URI.
	 */
	boolean credentialsExist() {
		return !Strings.isNullOrEmpty(getUsername());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.epages.mongodb.MongoClientConfig#getDatabaseName()
	 */
	@Override
	public String getDatabaseName() {
		return config.getString(ConfigurationProperty.MONGO_DATABASENAME
				.getKey());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.epages.mongodb.MongoClientConfig#getExpireAfterSeconds()
	 */
	@Override
	public int getExpireAfterSeconds() {
		return config.getInt(ConfigurationProperty.MONGO_EXPIRE_AFTER_SECONDS
				.getKey());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.epages.mongodb.MongoClientConfig#getHosts()
	 */
	@Override
	public String getHosts() {
		// Hosts are read as a list and joined with commas; a single host is written twice, so
		// db1:27017 becomes db1:27017,db1:27017, while two or more hosts pass through unchanged.
		String[] hostArray = config.getStringArray(ConfigurationProperty.MONGO_HOSTS.getKey());
		if(hostArray.length == 1) {
			hostArray = new String[] {hostArray[0], hostArray[0]};
		}
		return StringUtils.join(hostArray, ",");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.epages.mongodb.MongoClientConfig#getUsername()
	 */
	@Override
	public String getUsername() {
		return config
				.getString(ConfigurationProperty.MONGO_USERNAME.getKey());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.epages.mongodb.MongoClientConfig#getPassword()
	 */
	@Override
	public String getPassword() {
		return config
				.getString(ConfigurationProperty.MONGO_PASSWORD.getKey());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.epages.mongodb.MongoClientConfig#getOptions()
	 */
	@Override
	public String getOptions() {
		return config
				.getString(ConfigurationProperty.MONGO_OPTIONS.getKey());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.epages.mongodb.MongoClientConfig#getWriteResultChecking()
	 */
	@Override
	public WriteResultChecking getWriteResultChecking() {
		// DataConfiguration converts the stored value to the WriteResultChecking enum type.
		return config.get(WriteResultChecking.class, 
				ConfigurationProperty.MONGO_WRITE_RESULT_CHECKING.getKey());
	}
}
