/*
 * Wires the MongoDB stack into Guice as a chain of singleton providers: config, then client,
 * database factory, mapping converter with custom conversions, template, and finally the
 * repository factory. The nested converters of CustomConversionsProvider and
 * MongoOperationsProvider are passed to bindToDataConverter in to/from pairs. An empty
 * "MongoEntity" class set is declared for entity classes, and defaults are bound from
 * conf/mongodb.conf.
 */
package com.epages.mongodb;

import com.epages.plugin.AbstractPlugin;
import com.google.inject.Scopes;
import com.google.inject.TypeLiteral;
import com.google.inject.multibindings.Multibinder;
import com.google.inject.name.Names;

import org.springframework.data.mongodb.MongoDbFactory;
import org.springframework.data.mongodb.core.MongoOperations;
import org.springframework.data.mongodb.core.convert.CustomConversions;
import org.springframework.data.mongodb.core.convert.MappingMongoConverter;
import org.springframework.data.repository.core.support.RepositoryFactorySupport;

public class MongoPlugin extends AbstractPlugin {

    @SuppressWarnings("rawtypes")
    @Override
    public void configure() {

	bind(MongoClientConfig.class).to(MongoClientConfigImpl.class).in(Scopes.SINGLETON);

	bind(MongoClientProvider.class).in(Scopes.SINGLETON);

	bind(MongoOperationsProvider.class).in(Scopes.SINGLETON);
	// Only the provider is a singleton; MongoOperations itself is unscoped, yet it stays a single
	// instance because the provider always returns the same template.
	bind(MongoOperations.class).toProvider(MongoOperationsProvider.class);

	bind(MongoRepositoryFactoryProvider.class).in(Scopes.SINGLETON);
	bind(RepositoryFactorySupport.class).toProvider(MongoRepositoryFactoryProvider.class);

	bind(MongoDbFactoryProvider.class).in(Scopes.SINGLETON);
	// MongoDbFactory is unscoped, and its provider builds a new SimpleMongoDbFactory per call, so
	// each injection point gets its own factory over the shared client.
	bind(MongoDbFactory.class).toProvider(MongoDbFactoryProvider.class);

	bind(MappingMongoConverterProvider.class).in(Scopes.SINGLETON);
	bind(MappingMongoConverter.class).toProvider(MappingMongoConverterProvider.class);

	bind(CustomConversionsProvider.class).in(Scopes.SINGLETON);
	bind(CustomConversions.class).toProvider(CustomConversionsProvider.class);

	bindToDataConverter(CustomConversionsProvider.URIToStringConverter.INSTANCE);
	bindToDataConverter(CustomConversionsProvider.StringToURIConverter.INSTANCE);

	bindToDataConverter(CustomConversionsProvider.StringToGUIDConverter.INSTANCE);
	bindToDataConverter(CustomConversionsProvider.GUIDToStringConverter.INSTANCE);

	bindToDataConverter(CustomConversionsProvider.StringToPrincipalConverter.INSTANCE);
	bindToDataConverter(CustomConversionsProvider.PrincipalToStringConverter.INSTANCE);
	
	bindToDataConverter(CustomConversionsProvider.CurrencyToCurrencyCodeConverter.INSTANCE);
	bindToDataConverter(CustomConversionsProvider.CurrencyCodeToCurrency.INSTANCE);

	bindToDataConverter(MongoOperationsProvider.DateTimeToDateConverter.INSTANCE);
	bindToDataConverter(MongoOperationsProvider.DateToDateTimeConverter.INSTANCE);

	// Declaring the set binder makes the named set injectable even when no module adds a class, so
	// MappingMongoConverterProvider then receives an empty set.
	Multibinder.newSetBinder(binder(), new TypeLiteral<Class<?>>() {
	}, Names.named("MongoEntity"));

	bindToDefaultConfig("conf/mongodb.conf");
    }

}
