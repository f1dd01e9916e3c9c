/*
 * Builds one MappingMongoConverter in the constructor from the database factory, the custom
 * conversions and the classes bound under "MongoEntity", and hands out that instance from get().
 * Type information is written under the "_class" key through a
 * RegistrationBasedTypeInformationMapper that shares the converter's mapping context. That is how
 * aliases of @TypeAlias classes in the set are registered before documents are read.
 */
package com.epages.mongodb;

import com.google.inject.name.Named;

import java.util.Arrays;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.data.convert.TypeInformationMapper;
import org.springframework.data.mapping.context.MappingContext;
import org.springframework.data.mongodb.MongoDbFactory;
import org.springframework.data.mongodb.core.convert.CustomConversions;
import org.springframework.data.mongodb.core.convert.DefaultDbRefResolver;
import org.springframework.data.mongodb.core.convert.DefaultMongoTypeMapper;
import org.springframework.data.mongodb.core.convert.MappingMongoConverter;
import org.springframework.data.mongodb.core.mapping.MongoMappingContext;
import org.springframework.data.mongodb.core.mapping.MongoPersistentEntity;
import org.springframework.data.mongodb.core.mapping.MongoPersistentProperty;

final class MappingMongoConverterProvider implements Provider<MappingMongoConverter> {
    
    private final MappingMongoConverter mappingMongoConverter;

    @Inject
    public MappingMongoConverterProvider(MongoDbFactory mongoDbFactory, CustomConversions customConversions,
	    @Named("MongoEntity") Set<Class<? extends Object>> classes) {
	MappingContext<? extends MongoPersistentEntity<?>, MongoPersistentProperty> context = new MongoMappingContext();
	final MappingMongoConverter converter = new MappingMongoConverter(new DefaultDbRefResolver(mongoDbFactory),
		context);
	TypeInformationMapper typeInfoMapper = new RegistrationBasedTypeInformationMapper(classes, context);
	// The registration-based mapper is the only one in the list, so every alias written or
	// resolved goes through it and the shared mapping context.
	converter.setTypeMapper(new DefaultMongoTypeMapper("_class", Arrays.asList(typeInfoMapper)));
	converter.setCustomConversions(customConversions);
	// No Spring container calls afterPropertiesSet here, so it is called explicitly. It comes
	// after setCustomConversions so that the conversions are in place when the converter
	// initializes.
	converter.afterPropertiesSet();
	mappingMongoConverter = converter;
    }

    @Override
    public MappingMongoConverter get() {
	return mappingMongoConverter;
    }
}
