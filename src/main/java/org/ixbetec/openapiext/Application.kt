/*
 * Flags re-read JVM system properties on each access; only exact "true" counts.
 */
package org.ixbetec.openapiext

val isUnitTestMode: Boolean
    get() = System.getProperty("idea.is.unit.test") == "true"

val isInternal: Boolean
    get() = System.getProperty("idea.is.internal") == "true"
