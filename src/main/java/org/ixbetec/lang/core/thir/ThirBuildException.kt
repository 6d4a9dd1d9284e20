/*
 * Wraps a THIR incomplete-build reason in an unchecked exception sharing its message.
 */
package org.ixbetec.lang.core.thir

class ThirBuildIncompleteReason(val message: String)

class ThirBuildException(val reason: ThirBuildIncompleteReason) : RuntimeException(reason.message)
