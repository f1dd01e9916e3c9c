/*
 * Type-alias mapping over a MappingContextTypeInformationMapper. The constructor walks the given
 * classes and, for each class carrying @TypeAlias, calls createAliasFor on it. Resolving and
 * creating aliases afterwards is handed straight to the delegate.
 */
package com.epages.mongodb;

import java.util.Set;

import org.springframework.data.annotation.TypeAlias;
import org.springframework.data.convert.MappingContextTypeInformationMapper;
import org.springframework.data.convert.TypeInformationMapper;
import org.springframework.data.mapping.PersistentEntity;
import org.springframework.data.mapping.context.MappingContext;
import org.springframework.data.util.ClassTypeInformation;
import org.springframework.data.util.TypeInformation;

/**
 * Delegates to the mapping context and registers up front the aliases of all
 * given classes annotated with {@code @TypeAlias}.
 * 
 * @see MappingContextTypeInformationMapper
 *
 */
public class RegistrationBasedTypeInformationMapper implements TypeInformationMapper {

    private final TypeInformationMapper defaultMapper;

    public RegistrationBasedTypeInformationMapper(
	    Set<Class<? extends Object>> classes,
	    MappingContext<? extends PersistentEntity<?, ?>, ?> mappingContext) {
	defaultMapper = new MappingContextTypeInformationMapper(mappingContext);
	// register must run after defaultMapper is assigned, because createAliasFor calls it; swapping
	// the two lines would throw a NullPointerException.
	register(classes);
    }

    private void register(Set<Class<? extends Object>> classes) {
	// An empty set registers nothing, and the mapper then behaves exactly like the delegate.
	for (final Class<?> c : classes) {
	    if (c.isAnnotationPresent(TypeAlias.class)) {
		// Only the side effect of this call is wanted; the returned alias is dropped.
		createAliasFor(ClassTypeInformation.from(c));
	    }
	}
    }

    @Override
    public TypeInformation<?> resolveTypeFrom(Object alias) {
	return defaultMapper.resolveTypeFrom(alias);
    }

    @Override
    public Object createAliasFor(TypeInformation<?> type) {
	return defaultMapper.createAliasFor(type);
    }

}
