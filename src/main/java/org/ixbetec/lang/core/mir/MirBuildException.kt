/*
 * Wraps a MIR incomplete-build reason in an unchecked exception sharing its message.
 */
package org.ixbetec.lang.core.mir

class MirBuildIncompleteReason(val message: String)

class MirBuildException(val reason: MirBuildIncompleteReason) : RuntimeException(reason.message)
