/*
 * Looks up a CDI-managed instance of a given class, giving an empty Optional instead of an
 * exception when no CDI container can be reached.
 */
package com.lanvebex.restWebServicesBase;

import com.lanvebex.restWebServicesBase.helpers.JavaUtils;

import jakarta.enterprise.inject.spi.Bean;
import jakarta.enterprise.inject.spi.BeanManager;
import jakarta.enterprise.inject.spi.CDI;

import java.util.NoSuchElementException;
import java.util.Optional;

public class BeanRetriever {

	private static Optional<CDI<Object>> getCurrentCDIContainer() {

		Optional<CDI<Object>> cdiOpt;
		try {
			// CDI.current() throws when no container is available, so both failure types are
			// turned into an empty Optional.
			cdiOpt = Optional.ofNullable(CDI.current());
		} catch (IllegalStateException | NoSuchElementException e) {
			cdiOpt = Optional.empty();

		}

		return cdiOpt;
	}

	public static <T> Optional<T> getBean(final Class<T> clazz) {
		Optional<T> bean = Optional.empty();

		Optional<BeanManager> beanManagerOpt = getCurrentCDIContainer()
			.map(CDI::getBeanManager);

		if (beanManagerOpt.isPresent()) {

			BeanManager beanManager = beanManagerOpt.orElseThrow(IllegalStateException::new);

			// Only the first bean found for the type is used; the cast is unchecked because
			// getReference returns Object.
			bean = JavaUtils.getFirstElementSafe(beanManager.getBeans(clazz))
				.map((Bean<?> b) -> (T) beanManager.getReference(b, clazz, beanManager.createCreationalContext(b)));

		}
		return bean;
	}

}
