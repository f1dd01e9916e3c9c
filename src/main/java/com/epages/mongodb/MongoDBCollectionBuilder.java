/*
 * Gets or creates a MongoDB collection and brings it to a requested shape: optionally capped, with
 * ascending single-field plain, unique and TTL indexes. Callers chain setName, setSize and the add
 * methods, then call build, which applies the collected settings. The lists are never cleared, so
 * a second build applies everything again. The default TTL is read from the client configuration
 * once, at construction. The fields change without synchronization, so an instance should stay on
 * one thread.
 */
package com.epages.mongodb;

import com.mongodb.BasicDBObjectBuilder;
import com.mongodb.CommandResult;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;

import java.util.LinkedList;
import java.util.List;

import javax.annotation.concurrent.NotThreadSafe;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.mongodb.core.MongoOperations;
import org.springframework.util.Assert;

@NotThreadSafe
public class MongoDBCollectionBuilder {

	private static final Logger log = LoggerFactory.getLogger(MongoDBCollectionBuilder.class);

	/**
	 * Used both as the option written into new TTL indexes and as the field read back from
	 * existing index info.
	 */
	public static final String EXPIRE_AFTER_SECONDS = "expireAfterSeconds";
	private final MongoOperations mongoOps;
	private String collectionName;
	private Integer size;
	private List<String> indexesUnique = new LinkedList<>();
	private List<String> indexes = new LinkedList<>();
	private List<IndexEntry> indexTTLs = new LinkedList<>();

	private static final class IndexEntry {
		private final DBObject keys;
		private final DBObject optionsIN;

		public IndexEntry(DBObject keys, DBObject optionsIN) {
			super();
			this.keys = keys;
			this.optionsIN = optionsIN;
		}

		public DBObject getKeys() {
			return keys;
		}

		public DBObject getOptionsIN() {
			return optionsIN;
		}
	}

	/**
	 * Default TTL for addIndexTTL(String), fixed when the builder is made; later configuration
	 * changes do not reach this instance.
	 */
	private final int expireAfterSeconds;

	@Inject
	public MongoDBCollectionBuilder(MongoOperations mongoOps, MongoClientConfig mongoClientConfig) {
		super();
		this.mongoOps = mongoOps;
		this.expireAfterSeconds = mongoClientConfig.getExpireAfterSeconds();
	}

	public MongoDBCollectionBuilder setName(String name) {
		this.collectionName = name;
		return this;
	}

	/**
	 * A non-null size makes build convert an uncapped collection to capped with this size; null
	 * leaves the collection as it is.
	 */
	public MongoDBCollectionBuilder setSize(Integer size) {
		this.size = size;
		return this;
	}

	public MongoDBCollectionBuilder addIndex(String name) {
		indexes.add(name);
		return this;
	}

	public MongoDBCollectionBuilder addIndexTTL(String name) {
		return addIndexTTL(name, expireAfterSeconds);
	}

	public MongoDBCollectionBuilder addIndexTTL(String name, int expireTime) {
		// Each entry is an ascending key on the field, such as {createdAt: 1}, with
		// expireAfterSeconds as its option.
		DBObject keys = BasicDBObjectBuilder.start(name, Integer.valueOf(1)).get();
		DBObject optionsIN = BasicDBObjectBuilder.start(EXPIRE_AFTER_SECONDS,
				Integer.valueOf(expireTime)).get();

		IndexEntry entry = new IndexEntry(keys, optionsIN);
		indexTTLs.add(entry);

		return this;
	}

	public MongoDBCollectionBuilder addIndexUnique(String name) {
		indexesUnique.add(name);
		return this;
	}

	public DBCollection build() {
		// Spring's Assert throws IllegalArgumentException when no name was set.
		Assert.notNull(collectionName, "collection name cannot be null or empty");

		DBCollection c = mongoOps.collectionExists(collectionName) ? mongoOps
				.getCollection(collectionName) : mongoOps.createCollection(collectionName);

		// Capping runs before any index is ensured.
		if (isCappable(c)) {
			convertToCapped();
		}
		for (String indexName : indexes) {
			c.ensureIndex(BasicDBObjectBuilder.start(indexName, Integer.valueOf(1)).get());
		}
		for (String indexName : indexesUnique) {
			// The null argument leaves the index name to the driver; true makes the index unique.
			c.ensureIndex(BasicDBObjectBuilder.start(indexName, Integer.valueOf(1)).get(), null,
					true);
		}

		for (IndexEntry ttlEntry : indexTTLs) {
			// The driver-generated name for the keys, such as createdAt_1, is used to find an
			// index already on the field.
			DBObject index = getIndex(c, DBCollection.genIndexName(ttlEntry.getKeys()));
			if (index != null) {
				// An existing index whose expiry differs is dropped so ensureIndex can recreate
				// it; one without the option counts as 0, so a plain index on the field is
				// replaced by the TTL index.
				if (!ttlEntry.getOptionsIN().get(EXPIRE_AFTER_SECONDS)
						.equals(getExpireTime(index))) {
					c.dropIndex(ttlEntry.getKeys());
				}
			}
			// If the matching index is still present this ensure leaves it alone; otherwise it
			// creates the index with the requested expiry.
			c.ensureIndex(ttlEntry.getKeys(), ttlEntry.getOptionsIN());
		}

		return c;
	}

	private Integer getExpireTime(DBObject index) {
		return (index.get(EXPIRE_AFTER_SECONDS) == null) ? Integer.valueOf(0) : (Integer) index
				.get(EXPIRE_AFTER_SECONDS);
	}

	private DBObject getIndex(DBCollection c, String indexName) {
		for (DBObject index : c.getIndexInfo()) {
			if (indexName.equals(index.get("name"))) {
				return index;
			}
		}
		return null;
	}

	private boolean isCappable(DBCollection c) {
		// True only when a size was set and the collection is not capped yet.
		return (size != null) && !c.isCapped();
	}

	/**
	 * A failed conversion is only logged at warn level and build carries on; build does not use
	 * the returned result.
	 */
	private CommandResult convertToCapped() {
		BasicDBObjectBuilder builder = BasicDBObjectBuilder.start();
		builder.add("convertToCapped", collectionName);
		builder.add("size", size);
		CommandResult cr = mongoOps.executeCommand(builder.get());
		if (!cr.ok()) {
			log.warn("cannot convert to capped collection {}", cr.getException());
		}
		return cr;
	}

}
