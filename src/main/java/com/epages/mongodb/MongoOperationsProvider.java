/*
 * Builds one MongoTemplate from the database factory and mapping converter and returns that
 * instance from each get(). Guice runs the injected setter after the constructor, so the
 * configured write-result checking is applied to the already built template. The nested enums
 * convert Joda DateTime to Date and back, pinned to UTC, and URI to and from String.
 */
package com.epages.mongodb;

import java.net.URI;
import java.util.Date;

import javax.inject.Inject;
import javax.inject.Provider;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.springframework.core.convert.converter.Converter;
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

    /**
     * Method injection happens after construction, so mongoTemplate is already assigned when this
     * runs.
     */
    @Inject
    public void setWriteResultChecking(MongoClientConfig config) {
	mongoTemplate.setWriteResultChecking(config.getWriteResultChecking());
    }

    @Override
    public MongoOperations get() {
	return mongoTemplate;
    }

	public enum DateTimeToDateConverter implements Converter<DateTime, Date> {
		INSTANCE;

		@Override
		public Date convert(DateTime source) {
			// toDate keeps the instant but drops the time zone; DateToDateTimeConverter restores
			// the zone as UTC.
			return source == null ? null : source.toDate();
		}
	}

	public enum DateToDateTimeConverter implements Converter<Date, DateTime> {
		INSTANCE;

		@Override
		public DateTime convert(Date source) {
			// The instant is kept and the zone is fixed to UTC, so a read value carries UTC
			// whatever zone it was written in or the JVM default is.
			return source == null ? null : new DateTime(source, DateTimeZone.UTC);
		}
	}

	public enum URIToStringConverter implements Converter<URI, String> {
		INSTANCE;

		@Override
		public String convert(URI source) {
			return source == null ? null : source.toString();
		}
	}

	public enum StringToURIConverter implements Converter<String, URI> {
		INSTANCE;

		@Override
		public URI convert(String source) {
			return source == null ? null : URI.create(source);
		}
	}
}
