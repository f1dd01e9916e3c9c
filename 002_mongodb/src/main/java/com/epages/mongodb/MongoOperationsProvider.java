package com.epages.mongodb;

import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Provider;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.springframework.core.convert.converter.Converter;
import org.springframework.data.mongodb.MongoDbFactory;
import org.springframework.data.mongodb.core.MongoOperations;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.SimpleMongoDbFactory;
import org.springframework.data.mongodb.core.convert.CustomConversions;
import org.springframework.data.mongodb.core.convert.MappingMongoConverter;
import org.springframework.data.mongodb.core.mapping.MongoMappingContext;

public class MongoOperationsProvider implements Provider<MongoOperations> {

	private final MongoTemplate mongoTemplate;

	@Inject
	public MongoOperationsProvider(MongoClientProvider mongoClientProvider,
			MongoClientConfig config) {
		mongoTemplate = getMongoTemplate(mongoClientProvider);
		mongoTemplate.setWriteResultChecking(config.getWriteResultChecking());
	}

	private MongoTemplate getMongoTemplate(MongoClientProvider mongoClientProvider) {
		MongoDbFactory factory = new SimpleMongoDbFactory(mongoClientProvider.get(),
				mongoClientProvider.getDatabaseName());
		MappingMongoConverter converter = getMappingConverter(factory);
		return new MongoTemplate(factory, converter);
	}

	private MappingMongoConverter getMappingConverter(MongoDbFactory factory) {
		List<Converter<?, ?>> customConverters = new ArrayList<>();
		customConverters.add(DateTimeToDateConverter.INSTANCE);
		customConverters.add(DateToDateTimeConverter.INSTANCE);
		customConverters.add(URIToStringConverter.INSTANCE);
		customConverters.add(StringToURIConverter.INSTANCE);

		CustomConversions customConversions = new CustomConversions(customConverters);
		
		MappingMongoConverter converter = new MappingMongoConverter(factory,
				new MongoMappingContext());
		converter.setCustomConversions(customConversions);
		converter.afterPropertiesSet();
		return converter;
	}

	public enum DateTimeToDateConverter implements Converter<DateTime, Date> {
		INSTANCE;

		@Override
		public Date convert(DateTime source) {
			return source == null ? null : source.toDate();
		}
	}

	public enum DateToDateTimeConverter implements Converter<Date, DateTime> {
		INSTANCE;

		@Override
		public DateTime convert(Date source) {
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

	@Override
	public MongoOperations get() {
		return mongoTemplate;
	}
}
