package com.epages.mongodb;

import com.epages.configuration.EPJConfigProvider;
import com.epages.plugin.Plugin;
import com.google.inject.AbstractModule;
import com.google.inject.Scopes;
import com.google.inject.multibindings.Multibinder;
import com.google.inject.name.Names;

import org.apache.commons.configuration.Configuration;
import org.springframework.data.mongodb.core.MongoOperations;

public class MongoPlugin extends AbstractModule implements Plugin {

	@Override
	public void configure() {
		Multibinder<Configuration> configBinder = Multibinder.newSetBinder(binder(), Configuration.class,
				Names.named("default"));
		configBinder.addBinding().toProvider(ConfigFileProvider.class);

		bind(MongoClientConfig.class).to(MongoClientConfigImpl.class).in(Scopes.SINGLETON);
		bind(MongoClientProvider.class).in(Scopes.SINGLETON);

		bind(MongoOperations.class).toProvider(MongoOperationsProvider.class);
	}

	static class ConfigFileProvider extends EPJConfigProvider {
		@Override
		public Configuration get() {
			return getConfigURI("conf/mongodb.conf");
		}
	}
}
