/*
 * Holds no state; DEFAULT is one shared instance kept by the companion.
 */
package org.ixbetec.lang.core.mir

class TargetProcessParams {
    companion object {
        val DEFAULT: TargetProcessParams = TargetProcessParams()
    }
}
