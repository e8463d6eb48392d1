package org.zenlatec.analytics.biz.core.domain;

/**
 * An app event as {@link alex.validate.EventValidator#applyEvent} takes it.
 */
public class AppEvent {
}
