// Stand-in for the ePages platform's plugin base class: the bindings that plugins add to the platform.
package com.epages.plugin;

import com.google.inject.AbstractModule;
import com.google.inject.TypeLiteral;
import com.google.inject.multibindings.Multibinder;
import com.google.inject.name.Names;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.springframework.core.convert.converter.Converter;

public abstract class AbstractPlugin extends AbstractModule {

    protected void bindToDataConverter(Converter<?, ?> converter) {
	Multibinder.newSetBinder(binder(), new TypeLiteral<Converter<?, ?>>() {
	}).addBinding().toInstance(converter);
    }

    protected void bindToDefaultConfig(String path) {
	try {
	    Multibinder.newSetBinder(binder(), Configuration.class, Names.named("default")).addBinding()
		    .toInstance(new PropertiesConfiguration(getClass().getClassLoader().getResource(path)));
	} catch (ConfigurationException e) {
	    throw new IllegalStateException("cannot read " + path, e);
	}
    }
}
