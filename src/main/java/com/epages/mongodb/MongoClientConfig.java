/*
 * Declares the MongoDB settings a client needs: the connection URI and its parts, the write-result
 * checking mode and a TTL in seconds.
 */
package com.epages.mongodb;

import com.mongodb.MongoClientURI;

import org.springframework.data.mongodb.core.WriteResultChecking;

public interface MongoClientConfig {
	public MongoClientURI getURI();

	public String getHosts();

	public String getDatabaseName();

	public String getUsername();

	public String getPassword();

	public String getOptions();

	public WriteResultChecking getWriteResultChecking();

	public int getExpireAfterSeconds();
}
