// Stand-in host: does the ePages platform's part of loading plugins (configuration, coordinating LifeCycle).
package com.epages.plugin;

import com.epages.commons.lifecycle.Coordinator;
import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.Module;
import com.google.inject.Provides;
import com.google.inject.Stage;
import com.google.inject.multibindings.Multibinder;
import com.google.inject.name.Named;
import com.google.inject.name.Names;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.apache.commons.configuration.CompositeConfiguration;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.DataConfiguration;
import org.apache.commons.configuration.SystemConfiguration;
import org.eclipse.jetty.util.component.AbstractLifeCycle;
import org.eclipse.jetty.util.component.LifeCycle;

public final class PluginHost extends AbstractModule {

    private final LifeCycle coordinator = new AbstractLifeCycle() {
    };

    @Override
    protected void configure() {
	Multibinder.newSetBinder(binder(), Configuration.class, Names.named("default"));
	bind(LifeCycle.class).annotatedWith(Coordinator.class).toInstance(coordinator);
    }

    @Provides
    DataConfiguration provideConfiguration(@Named("default") Set<Configuration> defaults) {
	CompositeConfiguration config = new CompositeConfiguration();
	config.addConfiguration(new SystemConfiguration());
	for (Configuration c : defaults) {
	    config.addConfiguration(c);
	}
	return new DataConfiguration(config);
    }

    public static Injector start(Module... plugins) throws Exception {
	PluginHost host = new PluginHost();
	host.coordinator.start();
	List<Module> modules = new ArrayList<>(Arrays.asList(plugins));
	modules.add(host);
	return Guice.createInjector(Stage.PRODUCTION, modules);
    }

    public static void stop(Injector injector) throws Exception {
	injector.getInstance(Key.get(LifeCycle.class, Coordinator.class)).stop();
    }

    public static void main(String[] args) throws Exception {
	Module[] plugins = new Module[args.length];
	for (int i = 0; i < args.length; i++) {
	    plugins[i] = (Module) Class.forName(args[i]).getDeclaredConstructor().newInstance();
	}
	Injector injector = start(plugins);
	while (System.in.read() != -1) {
	}
	stop(injector);
    }
}
