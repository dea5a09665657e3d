package com.teltatra.sdk.allin.core.wrapper;

/**
 * Base of the module wrappers that ClassUtils.classLoading loads; each is a singleton with a public static
 * getInstance().
 */
public class BaseCoreWrapper {
}
